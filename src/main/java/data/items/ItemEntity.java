/*
 * Public-field holder for one item's numbering, template, type, keywords and disabled flag.
 */
package data.items;

public class ItemEntity {
    public int courseId;
    public int pageNum;
    public int parentNum;
    public int prevNum;
    public int templateId;
    
    public short type;
    public String keywords;
    public boolean disabled;
}
