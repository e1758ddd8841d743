/*
 * Picks the XML generator for one synchronized model object by testing its runtime type against a
 * fixed chain of model interfaces. It builds the matching generator with the shared
 * SynchronizationContext. The factory holds only that context, so one instance can serve any
 * number of objects, and every generator it returns gets the same context instance. Callers get
 * null back when the object matches none of the listed interfaces, including when the object
 * itself is null, so they must check the result before use.
 */
package net.elnefen.common.synchronization.generators;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.SynchronizableCalendarDay;
import net.elnefen.common.synchronization.model.SynchronizableCourse;
import net.elnefen.common.synchronization.model.SynchronizableCourseConfig;
import net.elnefen.common.synchronization.model.SynchronizableCourseSpeechSettings;
import net.elnefen.common.synchronization.model.SynchronizableDrill;
import net.elnefen.common.synchronization.model.SynchronizableFile;
import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;
import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;
import net.elnefen.common.synchronization.model.SynchronizableNote;
import net.elnefen.common.synchronization.model.SynchronizablePage;
import net.elnefen.common.synchronization.model.SynchronizablePageConfiguration;
import net.elnefen.common.synchronization.model.SynchronizablePageContent;
import net.elnefen.common.synchronization.model.SynchronizablePageInteraction;
import net.elnefen.common.synchronization.model.SynchronizablePageSpeechSettings;
import net.elnefen.common.synchronization.model.SynchronizableRepetition;
import net.elnefen.common.synchronization.model.SynchronizableSM17Repetition;
import net.elnefen.common.synchronization.model.SynchronizableTree;
import net.elnefen.common.synchronization.model.SynchronizableTreeNode;
import net.elnefen.common.synchronization.model.SynchronizableUserNotification;

public class XmlGeneratorFactory {

	/**
	 * Set once in the constructor and passed unchanged to every generator created here.
	 */
	private SynchronizationContext context;
	
	public XmlGeneratorFactory(SynchronizationContext context) {
		this.context = context;
	}
	
	/**
	 * Branches are tested top to bottom and the first match wins, so an object implementing two of
	 * these interfaces gets the generator of the earlier one. For example, an object that is both
	 * a SynchronizableRepetition and a SynchronizableDrill becomes a RepetitionXmlGenerator, so
	 * moving a branch can change which generator such an object receives.
	 */
	public SynchronizableXmlGenerator createGenerator(Synchronizable synchronizable) {
		if (synchronizable instanceof SynchronizableRepetition) {
			return new RepetitionXmlGenerator(this.context, (SynchronizableRepetition) synchronizable); 
		} else if (synchronizable instanceof SynchronizableDrill) {
			return new DrillXmlGenerator(this.context, (SynchronizableDrill) synchronizable); 
		}  else if (synchronizable instanceof SynchronizableLearnedPage) {
			return new LearnedPageXmlGenerator(this.context, (SynchronizableLearnedPage) synchronizable);
		}  else if (synchronizable instanceof SynchronizableLearnedCourse) {
			return new LearnedCourseXmlGenerator(this.context,(SynchronizableLearnedCourse) synchronizable);
		} else if (synchronizable instanceof SynchronizableCourse) {
			return new CourseXmlGenerator(this.context,(SynchronizableCourse) synchronizable);
		} else if (synchronizable instanceof SynchronizablePage) {
			return new PageXmlGenerator(this.context,(SynchronizablePage) synchronizable);
		} else if (synchronizable instanceof SynchronizablePageContent) {
			return new PageContentXmlGenerator(this.context,(SynchronizablePageContent) synchronizable);
		} else if (synchronizable instanceof SynchronizablePageInteraction) {
			return new PageInteractionXmlGenerator(this.context, (SynchronizablePageInteraction) synchronizable);
		} else if (synchronizable instanceof SynchronizableTree) {
			return new TreeXmlGenerator(this.context,(SynchronizableTree) synchronizable);
		} else if (synchronizable instanceof SynchronizableTreeNode) {
			return new TreeNodeXmlGenerator(this.context,(SynchronizableTreeNode) synchronizable);
		} else if (synchronizable instanceof SynchronizableFile) {
			return new FileXmlGenerator(this.context,(SynchronizableFile) synchronizable);
		} else if (synchronizable instanceof SynchronizableNote) {
			return new NoteXmlGenerator(this.context,(SynchronizableNote) synchronizable);			
		} else if (synchronizable instanceof SynchronizableCourseConfig) {
			return new CourseConfigXmlGenerator(this.context,(SynchronizableCourseConfig) synchronizable);
		} else if (synchronizable instanceof SynchronizableCalendarDay) {
			return new CalendarDayXmlGenerator(this.context,(SynchronizableCalendarDay) synchronizable);
		} else if (synchronizable instanceof SynchronizablePageConfiguration) {
			return new PageConfigurationXmlGenerator(this.context,(SynchronizablePageConfiguration) synchronizable);
		} else if (synchronizable instanceof SynchronizableSM17Repetition) {
			// SynchronizableSM17Repetition objects go to RepetitionHistoryXmlGenerator, not
			// RepetitionXmlGenerator; an object implementing both SynchronizableRepetition and
			// this interface would still be caught by the first branch.
			return new RepetitionHistoryXmlGenerator(this.context,(SynchronizableSM17Repetition) synchronizable);			
		} else if (synchronizable instanceof SynchronizableUserNotification) {
			return new UserNotificationXmlGenerator(this.context,(SynchronizableUserNotification) synchronizable);
		} else if (synchronizable instanceof SynchronizableCourseSpeechSettings) {
			return new CourseSpeechSettingsXmlGenerator(this.context, (SynchronizableCourseSpeechSettings) synchronizable);
		} else if (synchronizable instanceof SynchronizablePageSpeechSettings) {
			return new PageSpeechSettingsXmlGenerator(this.context, (SynchronizablePageSpeechSettings) synchronizable);			
		}
		
		// Reached for null input, because instanceof is false for null, and for any type not
		// listed above; adding a new model type means adding a branch here.
		return null;
	}
	
}
