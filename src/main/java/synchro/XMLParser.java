/*
 * Parses XML from a synchronization service into a list of remote courses, new local courses,
 * per-item learning progress and page contents, and writes the results through the app's course
 * and item objects. Each public method loads the whole string with XmlHelper.loadXml, walks every
 * "course" element and reads attributes through the private getAttr helpers, which substitute
 * defaults (empty string, 0, false, ZERO_DATE) for absent attributes. The methods that take a
 * dialog post every dialog change through runOnUiThread, so the parsing loops never touch it
 * directly. parseAndSaveCoursesItems dereferences each looked-up course without a null check, so
 * every guid it receives must already be a local course; parseCourseContent skips unknown guids
 * instead.
 */
package synchro;

import activity.synchro.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;

import data.Language;
import data.MyApp;
import data.course.Course;
import data.course.CourseType;
import data.course.items.ItemBody;
import data.io.XmlHelper;
import data.tasks.ProgressHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import learn.DateInDays;
import learn.course.MemoCourse;
import learn.items.ItemStatus;
import learn.items.MemoItem;
import learn.items.MemoItemExerRepeatible;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParser {
	
	/**
	 * Created on first use and shared by all calls, so its UTC calendar is set only once.
	 */
	private static DateFormat df = null;
	/**
	 * Returns null both for null input and for text that does not parse as yyyy-MM-dd, so callers
	 * must tolerate a null date.
	 */
	private static Date fromXMLDate(String in) {
		Date date = null;
		if (null != in) {
			try {
				if (df == null){
					df = new SimpleDateFormat("yyyy-MM-dd");
					// With a UTC calendar, the parsed value is midnight UTC of the given day, so
					// the day does not shift with the device time zone.
					df.setCalendar( DateInDays.getCalendarUTC() );
				}
				// DateFormat.parse(String) needs only a leading match, so text that continues
				// after the date part still yields that day.
				date = df.parse(in);
			} catch (ParseException e) {
				date = null;
			}
		}
		return date;
	}

	/**
	 * Получает список курсов на сайте, доступных для синхронизации
	 * @param xml
	 * @return
	 */
	public static List<SynchroCourse> parseCoursesXML(String xml){
		// Null input gives null rather than an empty list; otherwise the list is presized to the
		// number of course elements.
		List<SynchroCourse> ret;
		if(xml == null)
			ret = null;
		else{
			Document doc = XmlHelper.loadXml(xml);
			NodeList coursesNodes = doc.getElementsByTagName("course");
			int nodes = coursesNodes.getLength();
			ret = new ArrayList<SynchroCourse>(nodes);
			
			for (int i=0; i<nodes; i++) {
				Node courseNode = coursesNodes.item(i);
				NamedNodeMap attr = courseNode.getAttributes();

				SynchroCourse course = new SynchroCourse( attr.getNamedItem("guid").getNodeValue());
				// The private attribute is required, and any value other than exactly "false"
				// counts as true, including "False" or an empty string.
				course.privateFlag = attr.getNamedItem("private").getNodeValue().compareTo("false") != 0;
				// When absent, avail and paid default to true, unlike getAttrBool, which defaults
				// to false and accepts only "true".
				if( attr.getNamedItem("avail")!=null )  course.avail = attr.getNamedItem("avail").getNodeValue().compareTo("false") != 0;
				else course.avail=true;
				if( attr.getNamedItem("paid")!=null )  course.paid = attr.getNamedItem("paid").getNodeValue().compareTo("false") != 0;
				else course.paid=true;
				if( attr.getNamedItem("lastSynchro")!=null )  course.lastSynchroDate = DateInDays.toDays( fromXMLDate(attr.getNamedItem("lastSynchro").getNodeValue()) );
				// guid, private, version and title are read without null checks, so a missing one
				// throws NullPointerException, and a non-numeric version throws
				// NumberFormatException.
				course.version = Integer.parseInt( attr.getNamedItem("version").getNodeValue());
				course.title = attr.getNamedItem("title").getNodeValue();
				
				ret.add(course);
			}
		}
		
		return ret;
	}
	
	/**
	 * Анализирует xml с сайта на предмет проверки прав владельца и созданности курса на сайте
	 * @param xml
	 * @return
	 */
	public static List<String> parseValidatedCourseXML(String xml){
		// Unlike parseCoursesXML there is no null check on xml; it returns the guid of every
		// course element in document order, keeping duplicates.
		Document doc = XmlHelper.loadXml(xml);
		NodeList coursesNodes = doc.getElementsByTagName("course");
		int nodes = coursesNodes.getLength();
		List<String> ret = new ArrayList<String>(nodes);
		
		for (int i=0; i<nodes; i++) {
			Node courseNode = coursesNodes.item(i);
			String guid = courseNode.getAttributes().getNamedItem("guid").getNodeValue();
			ret.add(guid);
		}
		
		return ret;
	}

	/**
	 * Из считанного xml создает и сохраняет новые курсы
	 * @param coursesHolder
	 * @param xml
	 * @param dialog
	 * @param activity
	 */
	public static void parseAndCreateCourses(final CoursesHolder coursesHolder, String xml,final ProgressDialog dialog, final Activity activity ){
		Document doc = XmlHelper.loadXml(xml);
		final NodeList coursesNodes = doc.getElementsByTagName("course");
		final int nodes = coursesNodes.getLength();

		// With no course elements, the dialog is left exactly as it was.
		if(nodes == 0)
			return; // нет курсов для создания

		activity.runOnUiThread( new Runnable() {
			public void run() {
				dialog.setIndeterminate(false);
				// The maximum is the total course count, while progress is set to the loop index.
				// With three courses, handling the last sets progress to 2 of 3. Courses skipped
				// as non-editable or unselected post no update.
				dialog.setMax(nodes);
			}
		});

		for (int i=0; i<nodes; i++) {
			NamedNodeMap attrs = coursesNodes.item(i).getAttributes();
			// A missing isEditable attribute reads as false, so that course is skipped.
			if( !getAttrBool("isEditable", attrs)){
				continue;
			}
			String guid = getAttrString("guid", attrs);
			// проверяем есть ли такой курс
			if(MyApp.courses().get(guid) != null){
				// если такой курс есть
				final int finalI = i;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog.setProgress(finalI);
					}
				});
				continue;
			}
			// проверяем установлен ли флажок для такого курса
			boolean found = false;
			// Linear search for a course with the same guid that the user ticked; a guid that is
			// present but unticked counts as not found.
			for (SynchroCourse sc : coursesHolder.mergedCoursesList) {
				if( sc.guid.compareTo(guid)==0 && sc.selectedForSynchro ){
					found = true;
					break;
				}
			}
			if( !found ){
				// пользователь не выбрал курс для закачки
				continue;
			}

			// The title is passed at creation, and the remaining fields are filled before the
			// single save. Both defItemsPerDay and the MemoCourse newItemsDaily come from
			// pagesDaily.
			Course c = Course.create(guid, getAttrString("title", attrs), "", 0, true);
			AppUtils.setProgressTitle(activity, dialog, c.title);
			c.modified = getAttrDate("modified", attrs);
			c.author =  getAttrString("author", attrs);
			c.created = getAttrDate("created", attrs);
			c.defItemsPerDay = getAttrInt("pagesDaily", attrs);
			c.langSource = Language.fromString( getAttrString("nativeLanguage", attrs) );
			c.langTaught = Language.fromString( getAttrString("taughtLanguage", attrs) );
			c.type = CourseType.REGULAR;
			c.rightsOwner = "";
			c.translators = "";
			c.boxLink = "";
			// The course is saved before the MemoCourse is loaded with c.id(), so the load reads
			// the record just written, and forgettingIndex is then stored through that MemoCourse.
			c.save();

			MemoCourse mc = new MemoCourse(); 
			mc.load( c.id() );
			mc.newItemsDaily = getAttrInt("pagesDaily", attrs);
			mc.requestedFI = getAttrInt("forgettingIndex", attrs);
			mc.save();
			
			final int finalI1 = i;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dialog.setProgress(finalI1);
				}
			});
		}
	}
	
	/**
	 * @param xml
	 * @param coursesHolder - для подсчета полученных страниц
	 * @param dialog - для программного обновления инфы
	 * @param activity - для программной работы с потоком интерфейса
	 */
	public static boolean parseAndSaveCoursesItems(String xml, final CoursesHolder coursesHolder, final ProgressDialog dialog, final Activity activity ){
		// Returns true whenever the loop finishes; parse or lookup failures surface as exceptions,
		// not as false.
		Document doc = XmlHelper.loadXml(xml);
		final NodeList coursesNodes = doc.getElementsByTagName("course");
		final int nodes = coursesNodes.getLength();
		activity.runOnUiThread( new Runnable() {
			public void run() {
				dialog.setIndeterminate(false);
			}
		});
		
		for (int i=0; i<nodes; i++) {
			Node courseNode = coursesNodes.item(i);
			String guid = courseNode.getAttributes().getNamedItem("guid").getNodeValue();
			final MemoCourse memoCourse = MyApp.courses().get(guid);
			AppUtils.setProgressTitle(activity, dialog, memoCourse.title() );
			NamedNodeMap attrs = courseNode.getAttributes();
			// requestedFI is read as a float from "requestedFI" here, whereas
			// parseAndCreateCourses reads it as an int from "forgettingIndex".
			memoCourse.requestedFI = getAttrFloat("requestedFI", attrs);
			memoCourse.newItemsDaily =  getAttrInt("itemsPerDay", attrs);
			memoCourse.todayItemsDone = getAttrInt("todayDone", attrs);
			memoCourse.today = DateInDays.toDays( getAttrDate("today", attrs) );
			memoCourse.syncDate = getAttrDate("lastSynchro", attrs);
			memoCourse.lastPageNum = getAttrInt("lastPageNum", attrs);
			// A true private attribute sets the editable flag; false or absent leaves the existing
			// flags untouched.
			if( getAttrBool("private", attrs) )
				memoCourse.setFlag( Course.FLAGS_EDITABLE );
			memoCourse.save();
			
			NodeList children = courseNode.getChildNodes();
			int maxChildren = children.getLength();
			
			// A first pass counts only item elements, so whitespace text nodes and other children
			// do not inflate the dialog maximum.
			int maxItemNum = 0;
			for(int childIndex=0; childIndex < maxChildren; childIndex++ ){
				if( "item".compareTo( children.item(childIndex).getNodeName() ) == 0 ){
					maxItemNum++;
				}
			}
			
			final int finalMaxItemNum = maxItemNum;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dialog.setMax(finalMaxItemNum);
					dialog.setProgress(0);
				}
			});

			int itemNum = 0;
			ProgressHelper ph = new ProgressHelper();
			for(int childIndex=0; childIndex < maxChildren; childIndex++ ){
				Node child = children.item(childIndex);
				if( "item".compareTo( child.getNodeName() ) == 0 ){
					attrs = child.getAttributes();

					// The counter grows for every item element, including ones with num -1 and
					// ones whose local item is missing.
					coursesHolder.receivedPages++;  // для отображения общего количества скачанных страниц (не имеет отношения к количеству выученных)
					
					int num = getAttrInt("num", attrs);
					// num -1 means no progress data is applied. A missing num reads as 0 and is
					// handled as page 0.
					if( num != -1 ){
						int lastRep= DateInDays.toDays( getAttrDate("lastRep", attrs) );
						float af =getAttrFloat("af", attrs);
						float estFI=getAttrFloat("estFI", attrs);
						float expFI=getAttrFloat("expFI", attrs);
						
						int firstGrade=getAttrInt("frstGrd", attrs);
						
						int grade=getAttrInt("grd", attrs);
						
						int newInterval=getAttrInt("nwIntrv", attrs);
						
						float normalizedGrade=getAttrFloat("nrmGrd", attrs);
						
						int rep=getAttrInt("rep", attrs);
						int repCategory=getAttrInt("repCat", attrs);
						float uf=getAttrFloat("uf", attrs);
						
						int lapses = getAttrInt("lap", attrs);
						int orgNewInterval = getAttrInt("orgNwIntrv", attrs);						
						
						// Status resolution: the default is MEMORIZED, dismissed="true" gives
						// DISMISSED, a non-empty stat overrides both, and UNTOUCHED is then mapped
						// back to MEMORIZED. For example, dismissed="true" with an empty stat
						// stays DISMISSED.
						ItemStatus stat = ItemStatus.MEMORIZED;
						String strStat = getAttrString("stat", attrs);
						
						if( getAttrBool("dismissed", attrs) ){
							stat = ItemStatus.DISMISSED;
						}
						
						if (strStat.length() > 0) {
							stat = ItemStatus.FromString(strStat);							
						}
						
						if (stat == ItemStatus.UNTOUCHED)
						{
							stat = ItemStatus.MEMORIZED;
						}
												
						// This continue also skips the itemNum increment and the progress post
						// below, so unmatched items do not advance the bar.
						MemoItem mi = memoCourse.getMemoItem(num);
						if( mi == null ){
							continue;
						}
						
						if (mi instanceof MemoItemExerRepeatible )
						{
							MemoItemExerRepeatible memoItem = (MemoItemExerRepeatible)mi;
							// Сравниваем параметры по данным с сервера и параметры из мобильный БД
							boolean updateRequried = false;
							
							// Server data wins when the local item was never repeated, when the
							// server has more lapses, when lapses are equal and the server has
							// more repetitions, or when both counts are equal, the local item is
							// FINAL_DRILL and the server says MEMORIZED or DISMISSED. For example,
							// local lapses 2 and repetitions 5 against server 2 and 6 updates;
							// local lapses 3 against server 2 keeps the local data, whatever the
							// repetition counts.
							if (memoItem.lastRepetition() == 0) {
								// если в локальной базе этот элемент еще не изучали
								updateRequried = true;
							}
							else
								// если на сервере больше провалов, надо обновляться
								if (memoItem.lapses() < lapses)
								{
									updateRequried = true;
								}
								else
									if (memoItem.lapses() == lapses)
									{
										
										// если количество повторений в БД меньше, чем на сайте, то пора обновляться
										if (memoItem.repetitions() < rep)
										{
											updateRequried = true;
										}
										
										if (memoItem.repetitions() == rep && memoItem.status() == ItemStatus.FINAL_DRILL)
										{
												if (stat == ItemStatus.MEMORIZED || stat == ItemStatus.DISMISSED)
												{												
													updateRequried = true;
												}
										}
									}
							
							if (updateRequried)
							{
								
								memoItem.pageNum(num);
								memoItem.lastRepetition(lastRep);
								memoItem.aFactor( af );
								memoItem.estimatedFI( estFI );
								memoItem.expectedFI( expFI );
								memoItem.firstGrade( firstGrade );
								memoItem.grade(grade);
								memoItem.newInterval(newInterval);
								memoItem.normalizedGrade(normalizedGrade);
								memoItem.repetitions(rep);
								memoItem.repetitionsCategory(repCategory);
								memoItem.uFactor( uf );
								memoItem.lapses( lapses );
								// The old interval is taken from the server's orgNwIntrv
								// attribute.
								memoItem.oldInterval( orgNewInterval );
								
								memoItem.status(stat);
								
								memoItem.save();

							}
							} else{
								// Items that are not MemoItemExerRepeatible get the server's
								// status and last repetition day unconditionally, with no
								// comparison.
								mi.status(stat);
								mi.lastRepetition(lastRep);
								mi.save();
							}
					}
					itemNum++;
					final int finalItemNum = itemNum;
					// Every handled item posts a runnable, but ProgressHelper.isTick decides which
					// of them actually move the bar.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if(ph.isTick()){
								dialog.setProgress(finalItemNum);
							}
						}
					});
				}
			}
		}
		// After all courses, the dialog returns to an indeterminate state with a maximum of 1.
		activity.runOnUiThread( new Runnable() {
			public void run() {
				dialog.setIndeterminate(true);
				dialog.setMax(1);
				dialog.setProgress(0);
			}
		});

		return true;
	}

	/**
	 * Создает или обновляет объекты ItemBody по содержимому курсов, полученному с сайта
	 * @param xmlSmnetCourseContent
	 * @param dialog
	 * @param parent
	 * @param coursesHolder 
	 */
	public static void parseCourseContent(String xmlSmnetCourseContent, final ProgressDialog dialog, Activity parent, CoursesHolder coursesHolder ){
		Document doc = XmlHelper.loadXml(xmlSmnetCourseContent);
		NodeList coursesNodes = doc.getElementsByTagName("course");
		final int nodes = coursesNodes.getLength();
		// The queue counter is not reset per course, so the ordering continues across courses. If
		// the first course has 3 content pages, they get 1 to 3, and the next course's first page
		// gets 4.
		int queue = 0;
		
		parent.runOnUiThread( new Runnable() {
			public void run() {
				dialog.setIndeterminate(false);
			}
		});
		
		for (int i=0; i<nodes; i++) {
			Node courseNode = coursesNodes.item(i);
			NamedNodeMap attrs = courseNode.getAttributes();
			String guid = getAttrString("guid", attrs);
			// ищем такой курс в списке имеющихся в системе
			MemoCourse mc = MyApp.courses().get(guid);
			if( mc == null ){
				// если курс не найден
				continue;
			}

			NodeList children = courseNode.getChildNodes();
			// The maximum counts every child node, not just content elements, matching the
			// one-step increment posted for every child below.
			final int max = children.getLength();
			parent.runOnUiThread(new Runnable() {
				public void run() {
					dialog.setMax(max);
					dialog.setProgress(0);
				}
			});
			AppUtils.setProgressTitle(parent, dialog, mc.title());
			
			for(int ch=0; ch < max; ch++ ){
				final Node child = children.item(ch);
				if( "content".compareTo( child.getNodeName() ) == 0 ){
					coursesHolder.receivedPages++;
					queue++;

					attrs = child.getAttributes();
					Integer pageNum = getAttrInt("num", attrs); // номер страницы
					Integer prevNum = getAttrInt("prev", attrs); // номер предыдущей страницы
					Integer parentNum = getAttrInt("parent", attrs); // номер предка
					boolean isChapter = getAttrBool("chapter", attrs); 
					// A previous page equal to the parent means this is the parent's first child,
					// so it is stored with no predecessor (0).
					if( prevNum.equals(parentNum) )
						prevNum = 0; // prev=parent -- это просто вложенность
					
					// The page body is the text of the first child node. It is parsed into a
					// Document for the date lookup, while the string fields are cut out with a
					// regex so that inner markup is kept as raw text.
					String pageXml = child.getFirstChild().getNodeValue();
					Document itemDoc = XmlHelper.loadXml(pageXml);

					// A missing tag gives null, so for a page that already exists the stored value
					// is kept rather than cleared.
					String answer = getTagAsString("answer", pageXml);
					
					String lessonTitle = getAttrString("name", attrs);
					String chapterTitle = getTagAsString("chapter-title", pageXml);
					String questionTitle = getTagAsString("question-title", pageXml);
					String question = getTagAsString("question", pageXml);
					
					Date modifiedItem = getTagAsDate("modified", itemDoc);
					if( modifiedItem == null)
						getAttrDate("modified", attrs);
					getTagAsInt("template-id", itemDoc);
					
					// load returns false when the page is not yet stored for this course, and in
					// that case a new body replaces this one.
					ItemBody body = new ItemBody( mc.id() );
					// A page that has not been stored yet is created with a chapter-specific last
					// argument (KIND_CHAPTER for chapters, KIND_QA otherwise). The fields below are then written
					// both for new pages and for pages that already exist.
					if( !body.load(mc.id(), pageNum) ){
						if( isChapter )
							body = ItemBody.create( mc.id(), prevNum, parentNum, 10, ItemBody.KIND_CHAPTER );
						else
							body = ItemBody.create( mc.id(), prevNum, parentNum, 10, ItemBody.KIND_QA );
					}
					
					
					// установка параметров, если объект уже создан 
					if( pageNum != null )
						body.pageNum = pageNum;
					
					if( parentNum != null )
						body.setParentNum( parentNum );
					
					if( prevNum != null )
						body.setPrevNum( prevNum );

					if( answer != null )
						body.answer = answer;
					if( lessonTitle != null )
						body._name = lessonTitle;
					
					if( chapterTitle != null )
						body.chapter = chapterTitle;
					
					if( questionTitle != null )
						body.command = questionTitle;
					
					if( question != null )
						body.question = question;

					if( modifiedItem != null )
						body.modified = modifiedItem;

					// The queue order is assigned on every save, so the pages of an existing
					// course are renumbered in the order they arrive.
					body.setQueueOrder( queue );
					body.save(false);
				}
				// Posted for every child node, content or not, so progress ends at max for each
				// course.
				parent.runOnUiThread(new Runnable() {
					public void run() {
						dialog.incrementProgressBy(1);
					}
				});
			}
		}

		parent.runOnUiThread( new Runnable() {
			public void run() {
				dialog.setIndeterminate(true);
				dialog.setMax(1);
			}
		});
	}

	// gets the text enclosed in the tag, matched by a regular expression
	private static String getTagAsString(String tagName, String itemDoc) {
		// The greedy (.*) with DOTALL matches a tag whose open and close sit on different lines.
		// When the tag repeats, the match runs from the first opening tag to the last
		// closing tag. The tag name is put into the regex unescaped.
		String regex = "(<"+tagName+">)(.*)(</"+tagName+">)";
		
		// The pattern is compiled on every call, once per tag per page.
		Pattern p = Pattern.compile( regex, Pattern.DOTALL );
		Matcher m = p.matcher( itemDoc );
		
		boolean b = m.find();
		
		// Group 2 is the text between the tags; for example, "<a>x</a><a>y</a>" with tag a gives
		// "x</a><a>y".
		return b ? m.toMatchResult().group(2) : null;
	}


	// gets the date value enclosed in the tag
	private static Date getTagAsDate(String tagName, Document itemDoc) {
		NodeList nodes = itemDoc.getElementsByTagName(tagName);
		// Only the first matching element is read; a missing element or one without a child gives
		// null, as does a date that fails to parse.
		return nodes!=null && nodes.getLength()>0 && nodes.item(0).getFirstChild()!=null ? fromXMLDate(nodes.item(0).getFirstChild().getNodeValue()) : null;
	}


	// gets the int value enclosed in the tag
	private static int getTagAsInt(String tagName, Document itemDoc) {
		NodeList nodes = itemDoc.getElementsByTagName(tagName);
		// A missing or empty element gives 0; non-numeric text throws NumberFormatException.
		return nodes!=null && nodes.getLength()>0 && nodes.item(0).getFirstChild()!=null ? Integer.parseInt( nodes.item(0).getFirstChild().getNodeValue() ) : 0;
	}


	private static String getAttrString(String name, NamedNodeMap a){
		Node v = a.getNamedItem(name);
		// An absent attribute gives an empty string, never null, so callers such as the stat check
		// can call length() safely.
		return v == null ? "" : v.getNodeValue();
	}

	private static int getAttrInt(String name, NamedNodeMap a){
		Node v = a.getNamedItem(name);
		// An absent attribute gives 0; a present but non-numeric value throws
		// NumberFormatException.
		return v == null ? 0 : Integer.parseInt( v.getNodeValue() );
	}

	private static boolean getAttrBool(String name, NamedNodeMap a){
		Node v = a.getNamedItem(name);
		// Only the exact lowercase "true" counts as true; "TRUE" or "1" read as false.
		return v == null ? false : "true".compareTo( v.getNodeValue() ) == 0;
	}

	private static float getAttrFloat(String name, NamedNodeMap a){
		Node v = a.getNamedItem(name);
		// An absent attribute gives 0; a malformed value throws NumberFormatException.
		return v == null ? 0 : Float.parseFloat( v.getNodeValue() );
	}

	private static Date getAttrDate(String name, NamedNodeMap a){
		Node v = a.getNamedItem(name);
		// An absent attribute gives ZERO_DATE, while a present but unparseable value gives null
		// from fromXMLDate, so callers can see either.
		return v == null ? DateInDays.ZERO_DATE : fromXMLDate( v.getNodeValue() );
	}

}
