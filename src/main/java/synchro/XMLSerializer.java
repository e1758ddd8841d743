/*
 * Builds the XML request bodies the client sends to the server during synchronization, each inside
 * a synchro/courses envelope that every builder closes itself. The three builders that take a
 * CoursesHolder walk its mergedCoursesList, look up each local MemoCourse by guid and write one
 * course element per course that qualifies. getCoursesContent and getItems also ask getPagesNums
 * for the pages changed since the course's lastSynchroDate, and they increment the shared
 * coursesHolder.sentPages for each page written. Around their loops they switch the ProgressDialog
 * to determinate mode, advance it, and finally reset it to an indeterminate sending state. Every
 * attribute goes through the addAttribute overloads, which escape the value.
 */
package synchro;

import activity.synchro.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;

import data.DeviceInfo;
import data.Language;
import data.MyApp;
import data.course.Course;
import data.course.items.ItemBody;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.XmlHelper;
import data.tasks.ProgressHelper;

import java.util.ArrayList;
import java.util.List;

import learn.DateInDays;
import learn.course.MemoCourse;
import learn.items.ItemStatus;
import learn.items.MemoItem;
import learn.items.MemoItemExerRepeatible;

import pl.elnefen.R;

public class XMLSerializer
{
	/**
	 * Matches the prefix that getCoursesToValidation writes in two appends, and leaves synchro and
	 * courses open, so every caller must append the closing tags.
	 */
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><synchro><courses>";
	
	// ------------------------------------------------------
	// Client->Server
	//
	
	// prepare course-list for next 'validation' command
	public static String getCoursesToValidation()
	{
		// Only guids are sent, as one self-closing course element per locally known course; with
		// no local courses the result is an empty courses element.
		StringBuilder sb = new StringBuilder(512);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<synchro><courses>");
		for (MemoCourse mc : MyApp.courses())
		{
			sb.append("<course");
			addAttribute(sb, "guid", mc.guid());
			sb.append("/>\r\n");
		}
		sb.append("</courses>\n</synchro>\n");

		return sb.toString();
	}
	
	// prepare course attributes for 'create course' command
	public static String getCoursesToCreate(final CoursesHolder coursesHolder,
			final ProgressDialog dialog, final Activity activity)
	{
		StringBuilder sb = new StringBuilder(512);
		sb.append(XML_HEADER);
		
		// The maximum is the full merged list because every iteration, whether it writes a course
		// or skips it, advances the bar by exactly one.
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				dialog.setIndeterminate(false);
				dialog.setMax(coursesHolder.mergedCoursesList.size());
			}
		});
	
		for (final SynchroCourse sc : coursesHolder.mergedCoursesList)
		{
			AppUtils.setProgressTitle(activity, dialog, sc.title);
			if (sc.selectedForSynchro && sc.createRequired)
			{
				// A course marked for creation but absent from local storage produces no element,
				// yet still counts one step on the bar.
				MemoCourse mc = MyApp.courses().get(sc.guid);
				
				// course with such guid doesn't found in local storage
				if (mc == null)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							dialog.incrementProgressBy(1);
						}
					});
					continue;
				}
				
				Course course = new Course();
				// The full Course is loaded because the author and the created and modified dates
				// are not read from MemoCourse here.
				course.load(mc.id());
				String userName = course.author;
				// An empty author is replaced by the telephony device id, so the author attribute
				// is never sent empty.
				if (userName.length() == 0)
					userName = DeviceInfo.telephonyDeviceId(); 
				
				sb.append("<course");
				addAttribute(sb, "guid", sc.guid);
				addAttribute(sb, "title", mc.title());
				addAttribute(sb, "isEditable", true);
				addAttribute(sb, "author", userName);
				addAttribute(sb, "created", XmlHelper.formatXMLDate(course.created));
				addAttribute(sb, "modified", XmlHelper.formatXMLDate(course.modified));
				
				// The wire name pagesDaily carries newItemsDaily; getItems sends the same field as
				// itemsPerDay.
				addAttribute(sb, "pagesDaily", mc.newItemsDaily);
				addAttribute(sb, "forgettingIndex", mc.requestedFI);
				addAttribute(sb, "nativeLanguage", Language.toString(mc.langSource()));
				addAttribute(sb, "taughtLanguage", Language.toString(mc.langTaught()));
				sb.append("/>\n");

				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
						dialog.incrementProgressBy(1);
					}
				});
			}
			else
			{
				dialog.incrementProgressBy(1);
			}
		}
		
		sb.append("</courses>\n</synchro>\n");

		// After the loop the bar is reset to indeterminate with max 1 and progress 0, and the
		// title switches to the sending text while the request goes out.
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				dialog.setIndeterminate(true);
				dialog.setMax(1);
				dialog.setProgress(0);
			}
		});
		AppUtils.setProgressTitle(activity, dialog, activity.getString(R.string.sync_sending));
		
		return sb.toString();
	}

	// prepare course items (contents of course) for 'send contents' command
	public static String getCoursesContent(final CoursesHolder coursesHolder,
			final ProgressDialog dialog, final Activity activity)
	{
		StringBuilder sb = new StringBuilder(4096);
		sb.append(XML_HEADER);
		
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				dialog.setIndeterminate(false);
			}
		});
		for (SynchroCourse sc : coursesHolder.mergedCoursesList)
		{
			if (sc.selectedForSynchro)
			{
				MemoCourse mc = null;
				// A selected course that is missing locally is first added by guid and fetched
				// again; if it still cannot be found, the course is skipped.
				mc = MyApp.courses().get(sc.guid);
				if (mc == null)
				{
					MyApp.courses().add(sc.guid);
					mc = MyApp.courses().get(sc.guid);
					// if new MemoCourse object was not created
					// then skip this course
					if (mc == null)
						continue;
				}
	
				// skip course if client is not owner
				if (!mc.isEditable())
					continue;
				
				AppUtils.setProgressTitle(activity, dialog, mc.title());

				sb.append("<course");
				addAttribute(sb, "guid", mc.guid());
				addAttribute(sb, "version", mc.version());
				// lastSynchro is written from mc.syncDate, while the page query below filters on
				// sc.lastSynchroDate, the synchronization course's own date.
				addAttribute(sb, "lastSynchro", XmlHelper.formatXMLDate(mc.syncDate));
				sb.append(">\r\n");
	
				// write out all items modified from last session
				final List<Integer> pages = getPagesNums(mc.id(), sc.lastSynchroDate, "Modified");
				final ProgressHelper ph = new ProgressHelper();
				
				// currPage counts every visited page, including ones without a MemoItem, so the
				// bar can reach pages.size(); it is copied into a final local because the
				// anonymous Runnable can only capture final variables.
				int currPage = 0;
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
						dialog.setMax(pages.size());
						dialog.setProgress(0);
					}
				});
				for (Integer pageNum : pages)
				{
					MemoItem mi = mc.getMemoItem(pageNum);
					currPage++;
					final int finalCurrPage = currPage;
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							if (ph.isTick())
								dialog.setProgress(finalCurrPage);
						}
					});
					// Pages with no MemoItem advance the bar but are neither written nor counted
					// in sentPages.
					if (mi == null)
						continue;
	
					coursesHolder.sentPages++;
					
					// The body's serialized text becomes the CDATA payload, and its prev, parent,
					// type and name become attributes of the content element.
					ItemBody body = new ItemBody(mc.id());
					body.load(mc.id(), pageNum);
					String xmlBody = body.toString();
					
					sb.append("<content");
					addAttribute(sb, "num", pageNum);
					addAttribute(sb, "prev", body.prevNum());
					addAttribute(sb, "parent", body.parentNum());
					addAttribute(sb, "modified", XmlHelper.formatXMLDate(body.modified));
					addAttribute(sb, "type", body.type.toString());
					addAttribute(sb, "name", body.getName());
					
					sb.append("><![CDATA[\r\n");
					sb.append(xmlBody);
					sb.append("]]></content>\r\n");
				}
				
				sb.append("</course>\n");
			}
		}

		sb.append("</courses>\n</synchro>\n");

		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				dialog.setIndeterminate(true);
				dialog.setMax(1);
				dialog.setProgress(0);
			}
		});
		AppUtils.setProgressTitle(activity, dialog, activity.getString(R.string.sync_sending));
		
		return sb.toString();
	}
	
	/**
	 * Sends each selected course's learning state and, for every page repeated since the last
	 * synchronization, that item's repetition data.
	 */
	public static String getItems(final CoursesHolder ch, final ProgressDialog dialog, final Activity activity)
	{
		StringBuilder sb = new StringBuilder(4096);
		sb.append(XML_HEADER);
		
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				dialog.setIndeterminate(false);
			}
		});
		int max = ch.mergedCoursesList.size();
		for (int i = 0; i < max; i++)
		{
			SynchroCourse sc = ch.mergedCoursesList.get(i);
			// Unlike getCoursesContent, courses missing locally are skipped rather than created,
			// and courses that are not editable are still sent, with private set from
			// isEditable().
			if (sc.notForSynchro || !sc.selectedForSynchro)
				continue;
			
			MemoCourse mc = MyApp.courses().get(sc.guid);
			if (mc == null)
				continue; 
			
			AppUtils.setProgressTitle(activity, dialog, mc.title());

			// write header for course
			sb.append("<course");
			addAttribute(sb, "guid", mc.guid());
			addAttribute(sb, "private", mc.isEditable() ? "true" : "false");
			addAttribute(sb, "version", mc.version());
			addAttribute(sb, "today", XmlHelper.formatXMLDate(mc.today));
			addAttribute(sb, "todayDone", mc.todayItemsDone);
			
			addAttribute(sb, "requestedFI", mc.requestedFI);
			addAttribute(sb, "lastPageNum", mc.lastPageNum);
			addAttribute(sb, "itemsPerDay", mc.newItemsDaily);
			addAttribute(sb, "lastSynchro", XmlHelper.formatXMLDate(mc.syncDate));
			sb.append(">\r\n");

			// write out all items repeated from last session
			final List<Integer> pages = getPagesNums(mc.id(), sc.lastSynchroDate, "LastRepetition");
			final ProgressHelper ph = new ProgressHelper();
			int currPage = 0;
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					dialog.setMax(pages.size());
					dialog.setProgress(0);
				}
			});
			// Same progress scheme as getCoursesContent: the bar advances per visited page, and
			// only pages with a MemoItem are written and counted.
			for (int k = 0, maxk = pages.size(); k < maxk; k++)
			{
				int pageNum = pages.get(k);
				MemoItem mi = mc.getMemoItem(pageNum);
				currPage++;
				final int finalCurrPage = currPage;
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
						if (ph.isTick())
							dialog.setProgress(finalCurrPage);
					}
				});
				if (mi == null)
					continue;
				ch.sentPages++;

				sb.append("<item");

				addAttribute(sb, "num", mi.pageNum());
					// write last repetition date only if page was repeated
					if (mi.lastRepetition() > 0)
						addAttribute(sb, "lastRep", XmlHelper.formatXMLDate(DateInDays.fromDays(mi.lastRepetition())));
					// stat is left out for MEMORIZED items, so a missing stat means memorized.
					if (mi.status() != ItemStatus.MEMORIZED)
						addAttribute(sb, "stat", ItemStatus.ToString(mi.status()));
					// Only repeatable exercise items carry the repetition parameters; other items
					// send just num, plus lastRep and stat when they apply.
					if (mi instanceof MemoItemExerRepeatible)
					{
						MemoItemExerRepeatible mier = (MemoItemExerRepeatible) mi;
						addAttribute(sb, "af", mier.aFactor());
						addAttribute(sb, "estFI", mier.estimatedFI());
						addAttribute(sb, "expFI", mier.expectedFI());
						addAttribute(sb, "frstGrd", mier.firstGrade());
						addAttribute(sb, "grd", mier.grade());
						addAttribute(sb, "nwIntrv", mier.newInterval());
						addAttribute(sb, "nrmGrd", mier.normalizedGrade());
						addAttribute(sb, "rep", mier.repetitions());
						// The cast makes the call use the int overload, so the value is written as
						// a whole number.
						addAttribute(sb, "repCat", (int) mier.repetitionsCategory());
						addAttribute(sb, "uf", mier.uFactor());
						addAttribute(sb, "lap", mier.lapses());
					}
				sb.append("/>\r\n");
			}
			sb.append("</course>\n");
		}
		sb.append("</courses>\n</synchro>\n");

		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				dialog.setIndeterminate(true);
				dialog.setMax(1);
				dialog.setProgress(0);
			}
		});
		AppUtils.setProgressTitle(activity, dialog, activity.getString(R.string.sync_sending));
		
		return sb.toString();
	}

	/**
	 * Returns the PageNum of items in the course whose given column is at least date and also
	 * positive. The column name is inserted with String.format, while courseId and date are bound
	 * as parameters; callers pass only the fixed names Modified and LastRepetition. For example,
	 * date 0 selects every item whose column is above 0.
	 */
	private static List<Integer> getPagesNums(int courseId, int date, String column)
	{
		SQLite db = SQLite.getInstance();
		SQLiteParams sql = db.prepareForReader(String.format("SELECT PageNum FROM Items WHERE CourseId = ? AND %s >= ? AND %s > 0 AND AFactor<9e999", column, column));
		sql.addParam(courseId);
		sql.addParam(date);
		
		Cursor c = sql.executeReader();
		// The list is pre-sized to the row count, and the cursor is closed once all rows have been
		// read.
		List<Integer> ret = new ArrayList<Integer>(c.getCount());
		while (c.moveToNext()) {
			ret.add(c.getInt(0));
		}
		c.close();
		
		return ret;
	}
	
	// utils functions
	private static void addAttribute(StringBuilder sb, String name, String value)
	{
		// Writes a space, the name and the quoted value, so calls can be chained straight after
		// the element name. A null value skips escaping, and StringBuilder then writes the text
		// null.
		sb.append(" ");
		sb.append(name);
		sb.append("=\"");
		// escape characters that would break the attribute value
		if (value != null)
			value = value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		sb.append(value);
		sb.append("\"");
	}

	private static void addAttribute(StringBuilder sb, String name, int value)
	{
		// The int, boolean and float overloads convert to text and reuse the String version, so
		// all values pass through the same escaping.
		addAttribute(sb, name, Integer.toString(value));
	}

	private static void addAttribute(StringBuilder sb, String name, boolean value)
	{
		addAttribute(sb, name, Boolean.toString(value));
	}

	private static void addAttribute(StringBuilder sb, String name, float value)
	{
		// Float.toString gives forms such as 2.5 for 2.5f.
		addAttribute(sb, name, Float.toString(value));
	}
}
