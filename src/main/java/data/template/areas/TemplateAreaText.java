/*
 * Renders text areas, which start with a default font: renderStyle opens a CSS rule for the DIV
 * class and hands it to the shared code, and renderDiv writes the element with its content
 * followed by a newline.
 */
package data.template.areas;

import data.StringBuilderEx;
import data.template.pieces.TemplateFont;

import visualize.interfaces.ITemplateHost;

/**
  Template text-styled area.
 */

public class TemplateAreaText extends TemplateArea
{
  public TemplateAreaText(AreaType t)
  {
    super(t);
    // Because a font is always present, renderCommonStyle writes font styles for every text area
    // except primary and secondary.
    font = new TemplateFont();
  }

  @Override
  public int renderStyle(StringBuilderEx buf, ITemplateHost host)
  {
    String id = AreaType.areaIdFromType(this.type());
    buf.appendFormat("div.%s", id);
    buf.append("\n{\n");
    buf.append("  overflow: visible;");

    return super.renderCommonStyle(buf, host, id);
  }

  @Override
  public void renderDiv(StringBuilderEx buf, ITemplateHost host, String content)
  {
    String id = AreaType.areaIdFromType(this.type());
    buf.appendFormat("<div id=`%s` class=`%s`>", id, id);
    // Null or empty content yields an empty DIV with no newline.
    if (content != null && content.length() > 0)
      buf.append(content).append(("\n"));
    buf.append("</div>");
  }
}
