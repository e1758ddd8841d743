/*
 * Builds a new course from a tab-separated text file, one question and answer per line, as a
 * background task. parse counts lines for the progress maximum, rewinds the file, then creates the
 * course and, for each line holding a tab, an item chained to the previous one; when the file has
 * more than PAGES_IN_CHAPTER lines, items are grouped under chapter folders of that many. After
 * the loop, LearnManagerService is asked to prepare learning, while any exception is stored in
 * error and exception by doInBackground.
 */
package data.course;

import android.util.Log;

import data.MyApp;
import data.Txt;
import data.course.items.ItemBody;
import data.tasks.ProgressTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

import learn.LearnManagerService;
import learn.course.MemoCourse;

import pl.elnefen.R;

public class CourseParserFromCSV extends ProgressTask {
	private static int PAGES_IN_CHAPTER = 100;
	private static String UTF8 = "utf8";
	private static int BUFFER_SIZE = 8192;
	String question;
	String answer;		
	boolean questionDone = false;
	boolean answerDone = false;
	private ItemBody item = null;
	MemoCourse mc;
	Course c = null;
	protected final String path;
	boolean htmlParse;
	boolean pageNameParse;
	String title;
	String courseName;
	
	protected CourseParserFromCSV(int messageCode, String path, boolean htmlParse, boolean pageNameParse, String courseName) {
		super(messageCode, R.string.store_course_open);
		this.path = path;
		this.htmlParse = htmlParse;
		this.pageNameParse = pageNameParse;
		this.courseName = courseName;
	}
	
	public CourseParserFromCSV(String path, boolean htmlParse, boolean pageNameparse, String courseName) {
		this(R.id.requestCourseSubscribe, path, htmlParse, pageNameparse, courseName);
	
	}
	

	@Override protected Void doInBackground(Void... params) {
		try {
			parse();
		} catch(Exception ex) {			
			error = Txt.formatException(ex); 
			exception = ex;
		}
		return null;
     }
	
	
	protected void parse() throws Exception {
		int parent = 0, prevChapter = 0;			
		BufferedReader br = null;
		int chapterCounter = 0;
		String tempPageName = getActivity().getResources().getString(R.string.edit_page);
		String tempChapterName = getActivity().getResources().getString(R.string.edit_chapter);
		try {
			FileInputStream fis = new FileInputStream(path);
			// Three bytes are skipped, the length of a UTF-8 byte order mark, whether or not one
			// is present.
			fis.skip(3);
			
			BufferedReader  in= new BufferedReader( new InputStreamReader(fis, UTF8), BUFFER_SIZE);
			br = in;

			// first pass only counts lines for the progress bar
			int total=0;
			while (in.readLine() != null) {
			    total++;
			}
			Log.d("total", total+"");
			// Rewinding the channel lets the same stream be read again; the new reader uses the
			// platform default charset and does not skip the first three bytes.
			fis.getChannel().position(0);
			
			br = new BufferedReader(new InputStreamReader(fis));			
			String line;
			int currQ = 0;
			publishProgress(currQ, total, 0);
			if (courseName==null ||courseName.length()==0) {
				title=Txt.getNameFromPath(path);	
			} else {
				title=courseName;
			}

			
			c = Course.create(title, true);			
			MyApp.courses().add(c.guid);
			mc = MyApp.courses().get(c.guid);
			
			while ((line = br.readLine()) != null) {				
				// Only the first tab splits, so the answer may itself contain tabs.
				String[] value = line.split("\\t", 2);
			
				// skip wrong lines 
				if (value.length != 2 ) {
					continue;
				}
				question = value[0]; 
				answer = value[1]; 

				// currQ counts only lines holding a tab, while total counted every line.
				currQ++;
				if (progressHelper.isTick()) publishProgress(currQ, total, 0);
				mc = MyApp.courses().get(c.guid);
				int num = 0;
				boolean isChapter = false;
				if (item != null) num = item.pageNum;
				if ( total>PAGES_IN_CHAPTER && currQ % PAGES_IN_CHAPTER==1){
					isChapter=true;
				}
				if (isChapter) {
					Log.d("currQ", currQ+"");
					Log.d("currQ", currQ/PAGES_IN_CHAPTER+"");
					// Chapters are chained to each other through prevChapter and sit at top level
					// with parent 0.
					ItemBody folder = ItemBody.create(mc.id(), prevChapter, 0, 0, ItemBody.KIND_CHAPTER);
					prevChapter = folder.pageNum;
					parent = folder.pageNum;
					String chapter_name = tempChapterName + " #"+(currQ/PAGES_IN_CHAPTER+1);
					folder.setName(chapter_name);
					Date currentDate = new Date(System.currentTimeMillis());	
					folder.modified = currentDate;
					folder.question = chapter_name; 
					num=0;
					folder.save(true);
					chapterCounter++; 					
				}
				
				// The previous number is the last item's page number, and the parent is the
				// current chapter, or 0 when there are no chapters.
				item = ItemBody.create(mc.id(), num, parent, 0, ItemBody.KIND_QA);
				Date currentDate = new Date(System.currentTimeMillis());		
				item.modified = currentDate;
				if (htmlParse) item.question = question.toString();
				else item.question = Txt.escapeHtml(question.toString());
				if (pageNameParse) item.setName(Txt.getFirstNChars(Txt.stripHtml(question.toString()),30, true));
				else {
					// The page number minus the chapters created so far: pageNum 103 after 2
					// chapters gives "#101".
					int n = item.pageNum-chapterCounter;
					item.setName(tempPageName + " #" +n+"");
				}
				if (htmlParse) item.answer = answer.toString();
				else item.answer = Txt.escapeHtml(answer.toString());
						
				item.save(true);
				
			}
			// With no line holding a tab the course stays empty; otherwise the last item is saved
			// again with its answer unescaped.
			if (answer != null && answer.length() > 0) {
				item.answer = answer.toString();			
				item.save(true);	
			}
			
			br.close();
		} finally {
			if (br != null) br.close();
		}
	
		// Reached only when parsing finished without throwing.
		LearnManagerService.execute(R.id.requestPrepareLearnig, c.guid);
		
	}
	
}
