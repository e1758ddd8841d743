package net.elnefen.common.synchronization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.ParserConfigurationException;

import net.elnefen.common.synchronization.model.SynchroStateEnum;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.observers.SynchronizableObserver;
import net.elnefen.common.synchronization.parsers.CalendarDayParser;
import net.elnefen.common.synchronization.parsers.CourseParser;
import net.elnefen.common.synchronization.parsers.CourseSpeechSettingsParser;
import net.elnefen.common.synchronization.parsers.DrillParser;
import net.elnefen.common.synchronization.parsers.FileParser;
import net.elnefen.common.synchronization.parsers.LearnedCourseConfigParser;
import net.elnefen.common.synchronization.parsers.LearnedCourseParser;
import net.elnefen.common.synchronization.parsers.LearnedPageParser;
import net.elnefen.common.synchronization.parsers.NoteParser;
import net.elnefen.common.synchronization.parsers.PageConfigurationParser;
import net.elnefen.common.synchronization.parsers.PageContentParser;
import net.elnefen.common.synchronization.parsers.PageInteractionParser;
import net.elnefen.common.synchronization.parsers.PageParser;
import net.elnefen.common.synchronization.parsers.PageSpeechSettingsParser;
import net.elnefen.common.synchronization.parsers.RepetitionHistoryParser;
import net.elnefen.common.synchronization.parsers.RepetitionParser;
import net.elnefen.common.synchronization.parsers.SynchronizationParser;
import net.elnefen.common.synchronization.parsers.TreeNodeParser;
import net.elnefen.common.synchronization.parsers.TreeParser;
import net.elnefen.common.synchronization.parsers.UserNotificationParser;
import net.elnefen.common.synchronization.synchronizer.Synchronizer;
import net.elnefen.common.synchronization.synchronizer.state.SynchroState;

import org.xml.sax.SAXException;

/**
 * SynchronizationManager class does the core of synchronization routine:
 * parses XML and calls Synchronizer 
 */
public class SynchronizationManager extends Observable implements
		SynchronizableObserver, Observer {
	
	private Synchronizer synchronizer;

	private SynchroState synchroState;

	private SynchronizationContext context;
	
	private boolean dataUpdated;

	/**
	 * Default constructor
	 * @param context {@link SynchronizationContext}
	 */
	public SynchronizationManager(SynchronizationContext context) {
		// Passing null reaches the varargs constructor with a null array, which the null check
		// there skips.
		this(context, null);
	}
	
	/**
	 * Default constructor
	 * @param context {@link SynchronizationContext}
	 * @param observers {@link Observer} table
	 */
	public SynchronizationManager(SynchronizationContext context, Observer... observers) {
		this.context = context;
		this.synchronizer = new Synchronizer(context);
		// The field is always null at this point, so a fresh state object is always created here.
		if (this.synchroState == null) {
			this.synchroState = new SynchroState();
		}
		// Registering this manager lets update mark dataUpdated whenever the synchronizer reports
		// a change.
		this.synchronizer.addObserver(this);
		
		if(observers != null) {
			for(Observer obs : observers) {				
				this.synchronizer.addObserver(obs);
			}
		}
	}
	
	/**
	 * Default constructor
	 * @param stateObserver {@link Observer} base observer
	 * @param context {@link SynchronizationContext}
	 * @param observers {@link Observer} table
	 */
	public SynchronizationManager(Observer stateObserver, SynchronizationContext context, Observer... observers) {
		this(context, observers);
		// Replaces the state created by the chained constructor so that the given observer
		// receives progress.
		synchroState = new SynchroState();
		synchroState.addObserver(stateObserver);
	}
	
	/**
	 * Synchronizes {@link InputStream}
	 * @param inputStream {@link InputStream} to synchronize
	 * @throws ParserConfigurationException parser configuration exception
	 * @throws SAXException SAX exception
	 * @throws IOException IO exception
	 */
	public void synchronize(InputStream inputStream)
			throws ParserConfigurationException, SAXException, IOException {
		context.getPlatform();
		this.dataUpdated = false;
		// The whole stream is buffered once because each parser below needs its own fresh stream
		// over the same bytes.
		byte[] data = bytes(inputStream);
		
		// Course structure entities go first, so later entities that refer to them are parsed
		// after them; this order is kept in both synchronize methods.
		if (context.isSynchronizable(SynchroStateEnum.PARSING_XML_COURSE)) {
			parse(new CourseParser(context), new ByteArrayInputStream(data));
			parse(new TreeParser(context), new ByteArrayInputStream(data));
			parse(new PageParser(context), new ByteArrayInputStream(data));
			parse(new PageContentParser(context), new ByteArrayInputStream(data));
			parse(new PageInteractionParser(context), new ByteArrayInputStream(data));
			parse(new TreeNodeParser(context), new ByteArrayInputStream(data));
		}
		parse(new NoteParser(context), new ByteArrayInputStream(data));
		parse(new FileParser(context), new ByteArrayInputStream(data));
		parse(new LearnedCourseParser(context), new ByteArrayInputStream(data));
		parse(new LearnedPageParser(context), new ByteArrayInputStream(data));
		parse(new RepetitionParser(context),new ByteArrayInputStream(data));
		parse(new DrillParser(context), new ByteArrayInputStream(data));
		parse(new LearnedCourseConfigParser(context),new ByteArrayInputStream(data));
		parse(new CalendarDayParser(context), new ByteArrayInputStream(data));
		parse(new PageConfigurationParser(context),new ByteArrayInputStream(data));
		parse(new UserNotificationParser(context),new ByteArrayInputStream(data));
		parse(new PageSpeechSettingsParser(context),new ByteArrayInputStream(data));
		parse(new CourseSpeechSettingsParser(context),new ByteArrayInputStream(data));
		
		// Observers of this manager are told only once, after all parsers ran, and only if
		// something changed.
		if (this.dataUpdated) {
			setChanged();
			notifyObservers();
		}
		
	}
	
	/**
	 * Synchronizes {@link File}
	 * @param file {@link File} to synchronize 
	 * @throws ParserConfigurationException parser configuration exception
	 * @throws SAXException SAX exception
	 * @throws IOException IO exception
	 */
	public void synchronize(File file) throws ParserConfigurationException,
			SAXException, IOException {
		
		// The total counts every parser call; the first setValue and the first increment both
		// report 1, so the last report is one less than the count of parsers run.
		int count = 1, total = 19;
		
		// Reset so that a change flag from an earlier run does not trigger a notification.
		this.dataUpdated = false;

		synchroState.setValue(count, total);
		// When course parsing is skipped, progress jumps from the first step straight to the
		// always-run parsers.
		if (context.isSynchronizable(SynchroStateEnum.PARSING_XML_COURSE)) {
			parse(new CourseParser(context), file);
			synchroState.setValue(count++, total);
			parse(new TreeParser(context), file);
			synchroState.setValue(count++, total);
			parse(new PageParser(context), file);
			synchroState.setValue(count++, total);
			parse(new PageContentParser(context), file);
			synchroState.setValue(count++, total);
			parse(new PageInteractionParser(context), file);
			synchroState.setValue(count++, total);
			parse(new TreeNodeParser(context), file);
			synchroState.setValue(count++, total);
		}
		parse(new NoteParser(context), file);
		synchroState.setValue(count++, total);
        parse(new FileParser(context), file);
		synchroState.setValue(count++, total);
		parse(new LearnedCourseParser(context), file);
		synchroState.setValue(count++, total);
		parse(new LearnedPageParser(context), file);
		synchroState.setValue(count++, total);
		parse(new RepetitionParser(context),file);
		synchroState.setValue(count++, total);
		parse(new DrillParser(context), file);
		synchroState.setValue(count++, total);
		parse(new LearnedCourseConfigParser(context),file);
		synchroState.setValue(count++, total);
		parse(new CalendarDayParser(context), file);
		synchroState.setValue(count++, total);
		parse(new PageConfigurationParser(context),file);
		synchroState.setValue(count++, total);
		// Repetition history is parsed only in the file variant, not from an input stream.
		parse(new RepetitionHistoryParser(context),file);
		synchroState.setValue(count++, total);
		parse(new UserNotificationParser(context),file);
		synchroState.setValue(count++, total);
		parse(new PageSpeechSettingsParser(context),file);
		synchroState.setValue(count++, total);
		parse(new CourseSpeechSettingsParser(context),file);
		synchroState.setValue(count++, total);

		if (this.dataUpdated) {
			setChanged();
			notifyObservers();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.elnefen.common.synchronization.model.observers.SynchronizableObserver
	 * #notify(net.elnefen.common.synchronization.model.Synchronizable)
	 */
	@Override
	public void notify(Synchronizable synchronizable) {
		// Each parsed entity is passed straight to the synchronizer as the parser produces it.
		this.synchronizer.synchronize(synchronizable);
	}

	/**
	 * Parses {@link InputStream}
	 * @param parser {@link SynchronizationParser}
	 * @param inputStream {@link InputStream}
	 * @throws ParserConfigurationException parser configuration exception
	 * @throws SAXException SAX exception
	 * @throws IOException IO exception
	 */
	private void parse(SynchronizationParser parser, InputStream inputStream)
			throws ParserConfigurationException, SAXException, IOException {
		// The parser reports each entity back through notify, so the observer is set before
		// parsing starts.
		parser.setObserver(this);
		parser.parse(inputStream);
	}

	/**
	 * Parses {@link File}
	 * @param parser {@link SynchronizationParser}
	 * @param file {@link File}
	 * @throws ParserConfigurationException parser configuration exception
	 * @throws SAXException SAX exception
	 * @throws IOException IO exception
	 */
	private void parse(SynchronizationParser parser, File file)
			throws ParserConfigurationException, SAXException, IOException {
		parser.setObserver(this);
		parser.parse(file);
	}

	/**
	 * Creates byte table
	 * @param inStream {@link InputStream}
	 * @return byte table
	 * @throws IOException
	 */
    private byte[] bytes(InputStream inStream) throws IOException {
        //use a ByteArrayOutputStream to read the stream into a byte[]
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];  //buffer to hold data as it's read and written
        int count;
        //check that there is another block of data to read and if there is, read it and write it
        while ((count = inStream.read(buff)) != -1) {
            // Only the count bytes actually read are copied, since the last read may fill the
            // buffer partly.
            bos.write(buff, 0, count);
        }
        return bos.toByteArray();
    }

	@Override
	public void update(Observable o, Object arg) {
		// Any notification from the synchronizer marks the run as changed; the argument is not
		// inspected.
		this.dataUpdated = true;
	}

}
