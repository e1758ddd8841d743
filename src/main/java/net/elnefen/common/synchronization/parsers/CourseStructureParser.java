/*
 * Routes the course structure stream to three child parsers: tree to TreeParser, tree-node to
 * TreeNodeParser, and page-interaction or content to PageInteractionParser. Each end returns what
 * the matching parser completes, or null. Only PageInteractionParser receives character data, and
 * only while the latest start tag was page-interaction or content.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class CourseStructureParser extends SynchronizationCourseParser {
	
	private String currentElement = "";
	private TreeParser treeParser;
	private TreeNodeParser treeNodeParser;
	private PageInteractionParser pageInteractionParser;
		
	public CourseStructureParser(SynchronizationContext context) {
		super(context);	
		
		treeParser = new TreeParser(context);
		treeNodeParser = new TreeNodeParser(context);
		pageInteractionParser = new PageInteractionParser(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("tree".equals(qName))
		{
			this.treeParser.startElement(qName, attributes);
		}
		if ("page-interaction".equals(qName) || "content".equals(qName))
		{
			this.pageInteractionParser.startElement(qName, attributes);
		}
		if ("tree-node".equals(qName))
		{
			this.treeNodeParser.startElement(qName, attributes);
		}
		// Never reset on end tags, so text after a closed content element, up to the next start
		// tag, still reaches PageInteractionParser.
		currentElement = qName;			
	}

	@Override
	protected Synchronizable endElement(String qName) {		
		if ("tree".equals(qName)) {
			return this.treeParser.endElement(qName);
		}
		if ("page-interaction".equals(qName) || "content".equals(qName)){
			return this.pageInteractionParser.endElement(qName);			
		}
		if ("tree-node".equals(qName)) {
			return this.treeNodeParser.endElement(qName);
		}					
		// Null for any element not routed above.
		return null;		
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if ("page-interaction".equals(currentElement) || "content".equals(currentElement))		
		{
			this.pageInteractionParser.content(ch, start, length);
		}
	}	
	

}
