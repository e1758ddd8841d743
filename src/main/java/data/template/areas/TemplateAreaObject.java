/*
 * Renders non-text areas as absolutely positioned DIVs: renderStyle opens a CSS rule for the
 * area's DIV class and lets the shared code fill and close it, and renderDiv writes the matching
 * element.
 */
package data.template.areas;

import data.StringBuilderEx;

import visualize.interfaces.ITemplateHost;

/**
  Template object-type area.
 */

public class TemplateAreaObject extends TemplateArea
{
  public TemplateAreaObject(AreaType t)
  {
    super(t);
    // Size is initialised here at construction, not only when init runs.
    size.init();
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
    // Id and class share the value from areaIdFromType, for example "area6" for MEDIA_Q.
    buf.appendFormat("<div id=`%s` class=`%s`", id, id);
    buf.append("\n>");
    if (content != null && content.length() > 0)
      buf.append("\n").append(content);
    buf.append("</div>");
  }
}
