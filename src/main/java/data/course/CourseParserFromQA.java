/*
 * Imports a plain-text question/answer file as a new course, reporting progress while it works.
 * parse() reads the file twice: the first pass counts question blocks to size the progress bar,
 * and the second turns tagged lines into chapter and page items. Lines tagged T, Q and A collect
 * into the title, question and answer buffers. The questionDone and answerDone flags decide when
 * those buffers are flushed into an ItemBody. Once the file is read, learning preparation is
 * requested for the course that was built.
 */
package data.course;

import android.app.ProgressDialog;
import android.util.Log;

import data.MyApp;
import data.Txt;
import data.course.items.ItemBody;
import data.io.storage.Storage2;
import data.tasks.ProgressTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

import learn.LearnManagerService;
import learn.course.MemoCourse;

import pl.elnefen.R;

public class CourseParserFromQA extends ProgressTask
{
	// config
	private static int PAGES_IN_CHAPTER = 100;
	private static String UTF8 = "utf8";
	private static int BUFFER_SIZE = 8 * 1024;
	/**
	 * Line prefixes, matched case-insensitively before the first colon: title, question line,
	 * answer line.
	 */
	private static String[] TAGS = new String[] { "T", "Q", "A" }; 
		
	MemoCourse mc;
	private ItemBody item = null;
	Course c = null;
	/**
	 * Buffers and flags are fields, so a question or answer can span several tagged lines until a
	 * later line closes it.
	 */
	StringBuilder question = new StringBuilder(), answer = new StringBuilder();
	boolean questionDone = false, answerDone = false;
	
	protected final String path;
	boolean htmlParse;
	boolean pageNameParse;
	String courseName;
	
	protected CourseParserFromQA(int taskId, String filePath, boolean _htmlParse, boolean _pageNameParse, String _courseName)
	{
		super(taskId, R.string.store_course_open);
		path = filePath;
		htmlParse = _htmlParse;
		pageNameParse = _pageNameParse;
		courseName = _courseName;
	}
	
	public CourseParserFromQA(String filePath, boolean _htmlParse, boolean _pageNameparse, String _courseName)
	{
		this(R.id.requestCourseSubscribe, filePath, _htmlParse, _pageNameparse, _courseName);
	}

	// IN BACKGROUND
	//=======================================================================================================

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// Any failure is stored in error and exception instead of being thrown, so the task
			// always finishes normally.
			parse();
		}
		catch (Exception x)
		{
			error = Txt.formatException(x);
			exception = x;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		// Values arrive as (current, total, 0) from publishProgress, so the first two drive the
		// dialog.
		val = values[0];
		max = values[1];
		ProgressDialog pd = (ProgressDialog) dialog.get();
		if (pd != null)
		{
			pd.setMax(max);
			pd.setProgress(val);
		}
		super.onProgressUpdate(values);
	}
	
	protected void parse() throws Exception
	{
		int parent = 0;
		int prevChapter = 0;
		
		int currQuestion = 0;
		int totalQuestions = 0;
		int chapterCounter = 0;
		String title = "";
		BufferedReader reader = null;
		String tempPageName = getActivity().getResources().getString(R.string.edit_page);
		String tempChapterName = getActivity().getResources().getString(R.string.edit_chapter);
		
		try
		{
			FileInputStream iFile = null;
			try
			{
				// read total questions value
				String prevLine = "";
				iFile = new FileInputStream(path);
				reader = new BufferedReader(new InputStreamReader(Storage2.skipBom(iFile), UTF8), BUFFER_SIZE);
				String line;
				// A block counts once, when a blank line follows a non-blank one; the text "Q:a",
				// "A:b", "" counts 1, and a last block with no blank line after it is not counted.
				while ((line = reader.readLine()) != null) {
					if (line.equals("") && !prevLine.equals("")) {
						totalQuestions++;
					}
					prevLine = line;
				}
				
				Log.d("total", totalQuestions + "");
				
				// do real job
				iFile.getChannel().position(0);
				// The same stream is reused after its channel is rewound to the start, so the
				// second pass sees the whole file again.
				reader = new BufferedReader(new InputStreamReader(Storage2.skipBom(iFile)));
				
				publishProgress(currQuestion, totalQuestions, 0);
				while ((line = reader.readLine()) != null)
				{
					// The limit of 2 splits only at the first colon, so "A: 1:2" keeps " 1:2" as
					// the text; a blank line gives an empty tag.
					String arr[] = line.split(":", 2);
					
					if (arr[0].equalsIgnoreCase(TAGS[0]))
						title = arr[1];
					else if (arr[0].equalsIgnoreCase(TAGS[1])) {
						// A question line after answer text closes the previous answer, which is
						// then saved on the previous item further below.
						if (answer.length() > 0)
							answerDone = true; // end answer from prev question		
						// add line to question
						if (question.length() > 0)
							question.append(" ");
						question.append(arr[1]);
					} else if (arr[0].equalsIgnoreCase(TAGS[2])) {
						// end question, prepare for answer
						if (question.length() > 0) {
							questionDone = true;
						}
						// add line to answer
						if (answer.length() > 0)
							answer.append(" ");
						answer.append(arr[1]);
					}
					else if (arr[0].equals("") && (question.length() > 0 || answer.length() > 0)) {
						// A blank line closes whatever is pending; the question is flushed first
						// so the answer lands on the item just created.
						questionDone = question.length() > 0;
						answerDone = true;
					}
				
					if (!title.equals(""))
					{
						// A non-empty courseName passed to the constructor overrides the file's T
						// title.
						if (courseName != null && courseName.length() > 0)
						{
							title = courseName;
						}
						c = Course.create(title, true);
						MyApp.courses().add(c.guid);
						title = "";
					}

					if (questionDone) {
						currQuestion++;
						if (progressHelper.isTick())
							publishProgress(currQuestion, totalQuestions, 0);
						// Without a T line, the course is created lazily at the first question and
						// named after the file path.
						if (c == null)
						{
							title = Txt.getNameFromPath(path);
							if (courseName != null && courseName.length() > 0)
							{
								title = courseName;
							}
							c = Course.create(title, true);
							title = "";
							
							MyApp.courses().add(c.guid);
						}
						mc = MyApp.courses().get(c.guid);
						
						// The new item is chained after the previous item's page number, or after
						// 0 when it is the first item.
						int prevQuestion = 0;
						if (item != null)
						{
							prevQuestion = item.pageNum;
						}
						
						// start a new chapter every PAGES_IN_CHAPTER pages
						if (totalQuestions > PAGES_IN_CHAPTER &&
								currQuestion % PAGES_IN_CHAPTER == 1) {
							Log.d("currQ", currQuestion + "");
							Log.d("currQ", (currQuestion / PAGES_IN_CHAPTER) +"");
							
							// Chapters are made only when there are more than 100 questions, at
							// questions 1, 101, 201 and so on. For example, at question 101 the
							// name is "#" + (1 + 101/100) = "#2". Resetting prevQuestion to 0
							// starts the new chapter's page chain.
							ItemBody chapterItem = ItemBody.create(mc.id(), prevChapter, 0, 0, ItemBody.KIND_CHAPTER);
							prevChapter = chapterItem.pageNum;
							parent = chapterItem.pageNum;
							String name = tempChapterName + " #" + (1 + currQuestion / PAGES_IN_CHAPTER);
							chapterItem.setName(name);
							chapterItem.modified = new Date(System.currentTimeMillis());
							chapterItem.question = name;
							chapterItem.save(true);
							prevQuestion = 0;
							chapterCounter++;
						}
						item = ItemBody.create(mc.id(), prevQuestion, parent, 0, ItemBody.KIND_QA);
						item.modified = new Date(System.currentTimeMillis());
						if (htmlParse)
							item.question = question.toString();
						else
							item.question = Txt.escapeHtml(question.toString());
						if (pageNameParse)
						{
							item.setName(Txt.getFirstNChars(Txt.stripHtml(question.toString()), 30, true));
						}
						else
						{
							// Subtracts chapterCounter, the number of chapter items created so
							// far, from the item's page number to get the displayed page number.
							int pageNum = item.pageNum; 
							pageNum -= chapterCounter;
							item.setName(tempPageName + " #" + pageNum);
						}
						// reset question
						question = new StringBuilder();
						questionDone = false;
					}
					
					if (answerDone) {
						// save answer
						if (item != null)
						{
							// Unless htmlParse is set, the text is escaped, so markup in the file
							// shows up literally.
							if (htmlParse)
								item.answer = answer.toString();
							else
								item.answer = Txt.escapeHtml(answer.toString());
							item.save(true);
						}
						// reset answer
						answer = new StringBuilder();
						answerDone = false;
					}
				}

				// Trailing answer text is saved on the last item, if any.
				if (answer.length() > 0 && item != null)
				{
					// Answer text still buffered at end of file has not been saved by the loop.
					if (htmlParse)
						item.answer = answer.toString();
					else
						item.answer = Txt.escapeHtml(answer.toString());
					item.save(true);
				}
				
			}
			finally
			{
				if (reader != null)
					reader.close();
			}
		}
		finally
		{
			if (reader != null)
				reader.close();
		}

		// mc stays null when no question was found, and then learning is not prepared.
		if (mc != null)
			LearnManagerService.execute(R.id.requestPrepareLearnig, mc.guid());
	}
}
