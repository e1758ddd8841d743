/*
 * Builds the outgoing synchronization XML for one course by asking DAOs for records changed since
 * a given date and streaming them through a SynchronizationXmlGenerator. getSynchronizables opens
 * the document and a course element, calls addAll once per DAO, then closes both and returns the
 * generator's buffer. The shared context supplies the platform, the permission check, the DAO
 * provider and the guid, and is passed to every DAO query.
 */
package net.elnefen.common.synchronization;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import javax.xml.transform.TransformerConfigurationException;

import net.elnefen.common.synchronization.daos.SynchronizableDao;
import net.elnefen.common.synchronization.generators.SynchronizationXmlGenerator;
import net.elnefen.common.synchronization.model.SynchroStateEnum;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.SynchronizationDevice;

import org.xml.sax.SAXException;

/**
 * SynchronizablesManager class uses synchronization DAOs to collect Synchronizables 
 *
 */
public class SynchronizablesManager {
	
	/**
	 * Shared with the generator and with every DAO query; holds the platform, course-owner flag,
	 * guid and DAO provider.
	 */
	private SynchronizationContext context;
	
	
	/**
	 * Default constructor
	 * @param context {@link #context}
	 */
	public SynchronizablesManager(SynchronizationContext context) {
		this.context = context;
	}
	
	
	/**
	 * Collects last updated Synchronizables 
	 * @param from last synchronization date 
	 * @return XML representation of Synchronizables collection. 
	 * @throws TransformerConfigurationException transformer configuration exception
	 * @throws SAXException SAX exception
	 */
	public ByteArrayOutputStream getSynchronizables(Date from)
			throws TransformerConfigurationException, SAXException {
		String platform = this.context.getPlatform();
		SynchronizationXmlGenerator generator = new SynchronizationXmlGenerator(this.context);
		generator.start();
			
		// The course element is tagged with the value stored under CONTEXT_GUID; getString yields
		// null if it was never set.
		generator.startCourse(this.context.getString(SynchronizationContext.CONTEXT_GUID));
		
		// Course content is written only when isSynchronizable allows it: always on non-Android
		// platforms, on Android only when the context marks the user as course owner.
		if (this.context.isSynchronizable(SynchroStateEnum.GENERATING_XML_COURSE)) {
			addAll(generator, context.getDaoProvider().getPageDao(), from);
			addAll(generator, context.getDaoProvider().getPageContentDao(), from);
			
			// Android receives pages and page content only; course, tree, interaction and
			// tree-node records are left out for it even for a course owner.
			if (!SynchronizationDevice.ANDROID.toString().equals(platform)) {
				addAll(generator, context.getDaoProvider().getCourseDao(), from);
				addAll(generator, context.getDaoProvider().getTreeDao(), from);
				addAll(generator, context.getDaoProvider().getPageInteractionDao(), from);
				addAll(generator, context.getDaoProvider().getTreeNodeDao(), from);
			}
		}
		
		// These user-data record types are written regardless of platform or ownership.
		addAll(generator, context.getDaoProvider().getFileDao(), from);
		addAll(generator, context.getDaoProvider().getLearnedCourseDao(), from);
		addAll(generator, context.getDaoProvider().getLearnedPageDao(), from);
		addAll(generator, context.getDaoProvider().getRepetitionDao(), from);
		addAll(generator, context.getDaoProvider().getDrillDao(), from);
		addAll(generator, context.getDaoProvider().getNoteDao(), from);
		addAll(generator, context.getDaoProvider().getLearnedCourseConfigDao(), from);
		addAll(generator, context.getDaoProvider().getCalendarDayDao(), from);
		addAll(generator, context.getDaoProvider().getPageConfigurationDao(), from);
		addAll(generator, context.getDaoProvider().getUserNotificationDao(), from);
		addAll(generator, context.getDaoProvider().getPageSpeechSettingsDao(), from);
		addAll(generator, context.getDaoProvider().getCourseSpeechSettingsDao(), from);
		// endCourse must come before end so the course element closes inside the document.
		generator.endCourse();
		generator.end();
		
		return generator.getOutputStream();
	}
	
	/**
	 * Fills course with collected Synchronizables 
	 * @param generator {@link SynchronizationXmlGenerator}
	 * @param dao {@link SynchronizableDao}
	 * @param from last synchronization date
	 * @throws SAXException SAX exception
	 */
	public void addAll(SynchronizationXmlGenerator generator, SynchronizableDao<? extends Synchronizable> dao, Date from) throws SAXException {
		List<? extends Synchronizable> list = dao.getSynchronizables(from, context);
		// A null list from a DAO adds nothing instead of failing.
		if (list != null) {
			for (Synchronizable synchronizable : list) {
				// Elements are appended in the order the DAO returns them, after those from
				// earlier addAll calls.
				generator.addElement(synchronizable);
			}
		}
	}
}
