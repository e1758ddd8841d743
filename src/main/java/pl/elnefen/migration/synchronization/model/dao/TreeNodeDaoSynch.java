/*
 * Describes one course as a three-level nested-set tree, rebuilt on each getSynchronizables call.
 * The tree holds a chapter, a section inside it and one leaf per page. The course guid comes from
 * CoursesDao, using the context's course id, and ItemsDao then supplies that course's pages. Every
 * node gets tree number 1 and the current time. The other three methods store nothing, and
 * getLocal returns null.
 */
package pl.elnefen.migration.synchronization.model.dao;

import android.util.Log;

import data.course.CoursesDao;
import data.items.ItemsDao;
import data.items.TreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.TreeNodeDao;
import net.elnefen.common.synchronization.model.SynchronizablePage;
import net.elnefen.common.synchronization.model.SynchronizableTreeNode;

public class TreeNodeDaoSynch implements TreeNodeDao {

	@Override
	public void add(SynchronizableTreeNode node,
			SynchronizationContext context) {
		
		
	}

	@Override
	public SynchronizableTreeNode getLocal(SynchronizableTreeNode node,
			SynchronizationContext context) {
	
		return null;
	}

	@Override
	public List<SynchronizableTreeNode> getSynchronizables(Date date,
			SynchronizationContext synchronizationContext) {
		
		Log.d("snx2", "TreeNodeDaoSynch getSynchronizables");
		
		List<SynchronizableTreeNode> result = new ArrayList<SynchronizableTreeNode>();
		// Running left/right counter shared by all nodes. Post-increment hands out consecutive
		// values, so the chapter gets lt 1 and the section lt 2.
		int lt = 1;
		
		SynchronizableTreeNode chapterNode = new TreeNodeEntity();
		chapterNode.setDepth(1);
		chapterNode.setTreeNumber(1);
		chapterNode.setLt(lt++);
		chapterNode.setRt(2000000);
		chapterNode.setPageNumber(AndroidDaoProvider.CUSTOM_CHAPTER_PAGE_NUMBER);
		chapterNode.setModified(new Date());
		result.add(chapterNode);
		
		SynchronizableTreeNode sectionNode = new TreeNodeEntity();
		sectionNode.setDepth(2);
		sectionNode.setTreeNumber(1);
		sectionNode.setLt(lt++);
		sectionNode.setRt(1999999);
		sectionNode.setPageNumber(AndroidDaoProvider.CUSTOM_SECTION_PAGE_NUMBER);
		sectionNode.setModified(new Date());
		result.add(sectionNode);
		
		CoursesDao dc = new CoursesDao();
		String guid = dc.getCourseGuid(synchronizationContext.getCourseId());
		
		ItemsDao di = new ItemsDao();
		List<SynchronizablePage> spList = di.getAllPages(guid);
		
		// Each page is a leaf that takes two consecutive values: two pages get (3,4) and (5,6),
		// inside the section's bounds of 2 and 1999999. With no pages, only the two fixed nodes
		// are returned.
		for( SynchronizablePage sp : spList ) {
			TreeNodeEntity pageNode = new TreeNodeEntity();
			pageNode.setDepth(3);
			pageNode.setTreeNumber(1);
			pageNode.setLt(lt++);
			pageNode.setRt(lt++);
			pageNode.setPageNumber(sp.getNumber());
										
			pageNode.setModified(new Date());
			result.add(pageNode);
		}

		
		Log.d("snx2", "TreeDaoSynch returning result " + result.toString() );
		return result;
	}

	@Override
	public void update(SynchronizableTreeNode node,
			SynchronizationContext context) {
			
		
	}


}
