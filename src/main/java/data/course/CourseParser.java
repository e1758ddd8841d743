/*
 * Imports a course archive into the database as a background task that drives a progress dialog.
 * doInBackground opens one transaction and the archive, runs parse, then commits, runs ANALYZE and
 * asks LearnManagerService to prepare learning; any failure rolls the transaction back and records
 * error and exception. parse reads course.xml twice from one byte array: the first pass counts
 * element tags and finds the guid, and the second fills the course fields and calls beginElement
 * and endElement for each element. Those two share depth, parents and lastNum to give every item
 * its parent and previous sibling, and they reuse a single ItemBody for all items.
 */
package data.course;

import android.app.ProgressDialog;
import android.net.Uri;
import android.util.SparseArray;

import data.Language;
import data.MyApp;
import data.Txt;
import data.course.items.ItemBody;
import data.course.items.ItemType;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.Path;
import data.io.XmlPullParserHelper;
import data.io.storage.Storage2;
import data.tasks.ProgressTask;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.Stack;

import learn.LearnManagerService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.elnefen.R;

public class CourseParser extends ProgressTask {
	/**
	 * Parent page numbers, one per nesting level entered; the top is the parent of the element
	 * being read.
	 */
	private final Stack<Integer> parents = new Stack<Integer>();
	protected Storage2 storage;
	protected String guid;
	protected final String path;
	/**
	 * phase and phaseChanged are written on the background thread and read in modifyDialog when
	 * progress is published, so the dialog title changes once per phase.
	 */
	protected int phase;
	protected boolean phaseChanged;
	protected SQLite db;
	
	private String nodeName;
	private int depth;
	/**
	 * Page number of the previous item on the current level, or 0 for the first item of a level.
	 */
	private int lastNum;
	/**
	 * Running order given to items in document order, starting at 1.
	 */
	private int queueOrder;
	private ItemBody item;
	/**
	 * Number of element tags found by the first pass, used as the progress maximum.
	 */
	private int total;
	
	
	protected CourseParser(int messageCode, String path) {
		super(messageCode, R.string.store_course_open);
		this.path = path;
	}
	
	public CourseParser(String guid) {
		this(R.id.requestCourseSubscribe, Storage2.getSmpakFilePath(guid));
	}
	
	@Override protected Void doInBackground(Void... params) {
		try {
			phase = 0;
			phaseChanged = true;
			db = SQLite.getInstance();
			// Synchronous writes stay off for the bulk insert and are switched back on in finally.
			db.setSynchronous(false);
			db.beginTransaction();
			storage = new Storage2();
			storage.openArchive(path);
			
			phase = 1;
			phaseChanged = true;
			parse();
			
			phase = 2;
			phaseChanged = true;
			// The last phase reports three fixed steps: commit, ANALYZE and queuing learning
			// preparation.
			publishProgress(0, 3);
			db.commitTransaction();
			publishProgress(1, 3);
			db.execute("ANALYZE");
			publishProgress(2, 3);
			LearnManagerService.execute(R.id.requestPrepareLearnig, guid);
			publishProgress(3, 3);
		} catch (EOFException ex) {				
			Path.delete(path); // course has been corrupted!
			db.rollbackTransaction();
			error = MyApp.context().getString(R.string.error_end_of_file);
			exception = ex;				
		} catch(Exception ex) {				
			db.rollbackTransaction();
			error = ex.getLocalizedMessage();
			// getLocalizedMessage may return null, so Txt.formatException supplies the text
			// instead.
			if (error == null) error = Txt.formatException(ex); 
			exception = ex;				
		} finally {
			db.setSynchronous(true);
			storage.closeArchive();
		}
		
		return null;
     }
	
	protected void onProgressUpdate(Integer... values) {
		val = values[0];
		max = values[1];		
		// dialog.get() may return null when no dialog is shown; modifyDialog runs first so a new
		// phase title appears with that phase's first progress value.
		ProgressDialog pd = (ProgressDialog) dialog.get();
		if (pd != null) {
			modifyDialog(pd);
			pd.setMax(max);
			pd.setProgress(val);			
		}
		super.onProgressUpdate(values);
	}
	
	@Override protected void modifyDialog(ProgressDialog pd) {
		// Phase 0 (opening) shows an indeterminate bar, and phases 1 and 2 show determinate ones;
		// clearing phaseChanged stops the title from being set again on every update.
		if (phaseChanged) {
			switch (phase) {
			case 1: 
				pd.setTitle(R.string.store_course_subscribing);
				pd.setIndeterminate(false);
				break;
			case 2:
				pd.setTitle(R.string.store_course_preparing);
				pd.setIndeterminate(false);
				break;
			default: 
				pd.setTitle(R.string.store_course_open);
				pd.setIndeterminate(true);
			}			
			phaseChanged = false;
		}
	}
	
	protected Course parse() throws Exception {
		InputStream input = null;
		Course c;
		SparseArray<String> desc = new SparseArray<String>();		
		try {			
			nodeName = "";
			// With depth at 1 and no parents, the first element one level below the root pushes
			// the page number of the freshly created ItemBody as its parent.
			depth = 1;
			parents.clear();
			lastNum = 0;
			queueOrder = 1;	
			// The whole file is read into memory so a second pass can read it again.
			byte[] bytes = storage.getAsBytes("course.xml");
			input = Storage2.skipBom(new ByteArrayInputStream(bytes));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(input, "UTF8");
			
			total = 0;
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						nodeName = xpp.getName();
						if ("element".equals(nodeName)) total++;						
						break;
					case XmlPullParser.TEXT:
						String val = xpp.getText();
						if ("guid".equals(nodeName)) {
							guid = val;
							// END_TAG is not handled in this pass, so nodeName is cleared here;
							// otherwise whitespace text after the guid tag would overwrite guid.
							nodeName = null;
						}
						break;
				}
				eventType = xpp.next();
			}	
			publishProgress(0, total, 0);		
			// initCourse needs the guid, which is why the counting pass must finish before any
			// item is saved.
			c = initCourse(guid);
			item = new ItemBody(c.id());
			int count = 0;
			
			input = Storage2.skipBom(new ByteArrayInputStream(bytes));
			xpp.setInput(input, "UTF8");
			eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {					
					case XmlPullParser.START_TAG: {
						nodeName = xpp.getName();
						if ("element".equals(nodeName)) {
							beginElement(xpp);
							count++;
							// progressHelper.isTick throttles updates so not every element
							// publishes progress.
							if (progressHelper.isTick()) publishProgress(count, total, 0);
						} else if ("description".equals(nodeName)) {
							String val = xpp.getAttributeValue(null, "lang");
							int lang = Language.fromString(val);
							// readInnerXml consumes the description's content; descriptions are
							// kept per language and written only after c.save(), and a repeated
							// language keeps the last one.
							val = XmlPullParserHelper.readInnerXml(xpp);
							desc.put(lang, val);
						}
						break;
					}					
					case XmlPullParser.END_TAG: 						
						nodeName = xpp.getName();
						if ("element".equals(nodeName)) endElement(xpp);
						// Clearing nodeName after each end tag keeps whitespace between tags from
						// being assigned to the last field read.
						nodeName = null;
						break;
					
					case XmlPullParser.TEXT: {
						String val = xpp.getText();
						if ("title".equals(nodeName)) {
							c.title = val; 
						} else if ("created".equals(nodeName)) {
							// Date.valueOf accepts only yyyy-[m]m-[d]d and throws
							// IllegalArgumentException otherwise, which aborts the whole import.
							c.created = Date.valueOf(val);
						} else if ("modified".equals(nodeName)) {
							c.modified = Date.valueOf(val);
						} else if ("language-of-instruction".equals(nodeName) || "language-source".equals(nodeName)) {
							c.langSource = Language.fromString(val); 
						} else if ("language-taught".equals(nodeName)) {
							c.langTaught = Language.fromString(val);
						} else if ("language-translations".equals(nodeName)) {
							c.langTranslations = Language.fromString(val);
						} else if ("default-new-items".equals(nodeName) || "default-items-per-day".equals(nodeName)) {
							c.defItemsPerDay = Integer.parseInt(val);
						} else if ("default-template-id".equals(nodeName)) {
							c.defTemplateId = Integer.parseInt(val);
						} else if ("type".equals(nodeName)) {
							c.type = CourseType.fromString(val);
						} else if ("author".equals(nodeName)) {
							c.author = val;
						} else if ("translators".equals(nodeName)) {
							c.translators = val;
						} else if ("rights-owner".equals(nodeName)) {
							c.rightsOwner = val;
						} else if ("box-link".equals(nodeName)) {
							c.boxLink = Uri.decode(val);						
						} else if ("version".equals(nodeName)) {
							// Only the part after the last dot is kept: "1.2.17" gives 17, and "5"
							// stays 5.
							int pos = val.lastIndexOf('.');
							if (pos > 0) val = val.substring(pos+1);
							c.version = Integer.parseInt(val);						
						}
						break;
					}
				}
				eventType = xpp.next();
			}
			
			c.save();
			for(int i=0; i<desc.size(); i++) {				
				c.description(desc.keyAt(i), desc.valueAt(i));				
			}
			initLearning(c);
		} finally {
			if (input != null) input.close();		
		} 
		
		return c;
	}
	
	protected Course initCourse(String guid) throws IllegalArgumentException {
		// The placeholder name is replaced only if a title tag appears; the last argument is true
		// when the archive is not locked.
		return Course.create(guid, Txt.get(R.string.no_name), path, storage.getProductId(), !storage.isLocked());
	}
	
	/**
	 * Does nothing here; subclasses can override it to act on the saved course.
	 */
	protected void initLearning(Course c) {}
	
	/**
	 * Worked example: element 10 at depth 2 with children 11 and 12 at depth 3 gives 11 (previous
	 * 0, parent 10) and 12 (previous 11, parent 10).
	 */
	protected void beginElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int d = xpp.getDepth();
		// The id attribute is required: a missing or non-numeric id throws NumberFormatException.
		int pageNum = Integer.parseInt(xpp.getAttributeValue(null, "id"));
		
		// An element deeper than the current level makes the previous item its parent, so that
		// item's page number is pushed and lastNum restarts at 0; depth grows by one level per
		// element.
		if (d > depth) {						
			parents.push(item.pageNum);  
			lastNum = 0; 			
			depth++;	
		}
		
		item.init(pageNum, lastNum, parents.peek(), queueOrder++, 0);
		// this page is the previous one (PrevNum) of the next page on its level
		lastNum = pageNum;
		item.type = ItemType.fromString(xpp.getAttributeValue(null, "type"));
		String attr = xpp.getAttributeValue(null, "disabled");
		if (attr != null) item.disabled = Boolean.parseBoolean(attr);
		attr = xpp.getAttributeValue(null, "name");
		if (attr != null) item.setName(attr.trim());
		attr = xpp.getAttributeValue(null, "keywords");
		if (attr != null) item.keywords = attr;  
		attr = xpp.getAttributeValue(null, "partOfSpeech");
		if (attr != null) item.partOfSpeech = attr;
		attr = xpp.getAttributeValue(null, "frequency");
		if (attr != null) item.frequency = Integer.parseInt(attr);		
		// The item's own XML file in the archive is optional; when present, it fills the body
		// before saving.
		InputStream is = storage.getAsStream(item.getXmlName());
		if (is != null) {
			item.parse(is);
			is.close();
		}
		item.save(false);
		// an exam's pass mark is kept in its Lapses column (MemoItemExamDefinition.treshold)
		if (item.type == ItemType.EXAM_DEFINITION) {
			// The update finds the row by course guid and page number, so it must run after
			// item.save.
			SQLiteParams sql = db.prepare("UPDATE Items SET Lapses = ? WHERE CourseId = (SELECT Id FROM Courses WHERE Guid = ?) AND PageNum = ?");
			sql.addParam(item.examTreshold);
			sql.addParam(guid);
			sql.addParam(item.pageNum);
			sql.execute();
		}
	}
	
	protected void endElement(XmlPullParser xpp) {
		// At an end tag getDepth equals its start tag's depth, so only closing a parent pops: in
		// the example above, closing 10 sets lastNum to 10, making it the previous item of its
		// next sibling.
		if (xpp.getDepth() < depth) {
			lastNum = parents.pop();
			depth--;
		}
	}
}
