/*
 * Holds a template's background colour, frame and image; the copy constructor builds a new object
 * for each non-null piece of the prototype.
 */
package data.template.areas;

import data.template.HtmlColor;
import data.template.pieces.TemplateFrame;
import data.template.pieces.TemplateImage;

/**
  Template background.
 */

public class TemplateBackground
{
  public HtmlColor color;
  public TemplateFrame frame;
  public TemplateImage image;

  public TemplateBackground()
  {
  }

  public TemplateBackground(TemplateBackground prototype)
  {
    // Null pieces stay null in the copy, and a null prototype throws NullPointerException.
    if (prototype.color != null)
      this.color = new HtmlColor(prototype.color.color);
    if (prototype.frame != null)
      this.frame = new TemplateFrame(prototype.frame);
    if (prototype.image != null)
      this.image = new TemplateImage(prototype.image);
  }
}
