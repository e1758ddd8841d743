/*
 * Represents one course item (a page) and keeps its row in the SQLite Items table in step with the
 * course outline. Items form a tree per course through three columns: ParentNum names the
 * enclosing chapter, PrevNum the preceding sibling (0 for the first), and QueueOrder a single
 * course-wide sequence in which a chapter's descendants follow it. create, cut_paste, copy_paste
 * and delete rewrite those links; load and save move an item's content between its row and the
 * fields, and parse and toString move it to and from item XML. checkKind maps a loaded item back
 * to one of the KIND codes that init and create use to seed new items.
 */
package data.course.items;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import data.StringBuilderEx;
import data.Txt;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.Path;
import data.io.XmlHelper;
import data.io.XmlPullParserHelper;
import data.io.storage.Storage2;
import data.template.areas.AreaType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import learn.DateInDays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.elnefen.R;

import visualize.components.CheckboxComponent;
import visualize.components.SpellpadComponent;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentParser;

public class ItemBody {

	/**
	 * The KIND codes pick the starting type and question markup in init, and checkKind maps an
	 * existing item back to one of them. KIND_CUSTOM has no case in init, so for it type and
	 * question keep whatever they held before (null on a fresh object).
	 */
	public static final int KIND_QA = 0;


	public static final int KIND_FILL_THE_GAP = 1;


	public static final int KIND_MULTIPLE_CHOICE = 2;


	public static final int KIND_CHAPTER = 3;


	public static final int KIND_CUSTOM = 4;


	/**
	 * Page number of the preceding sibling under the same parent; 0 marks the first item of its
	 * chapter or of the top level. create, cut_paste and delete re-point the follower whenever an
	 * item is inserted or removed, so the chain stays linked.
	 */
	private int prevNum;


	public int getPrevNum() {
		return prevNum;
	}

	public void setPrevNum(int prevNum) {
		this.prevNum = prevNum;
	}


	public String getName() {
		return this._name;
	}


	/**
	 * Names are unescaped here; load assigns the column directly and bypasses this.
	 */
	public void setName(String value) {
		this._name = XmlHelper.unescapeEntities(value);
	}

	/**
	 * Position in the course-wide sequence used by the position queries. create and cut_paste
	 * renumber other rows, so an object loaded earlier can hold a value its row no longer has.
	 */
	private int queueOrder;


	/**
	 * Page number of the enclosing chapter; 0 places the item at the top level, as create's
	 * parentNum == 0 branch assumes.
	 */
	private int parentNum;

	public int getParentNum() {
		return parentNum;
	}

	public void setParentNum(int parentNum) {
		this.parentNum = parentNum;
	}

	public void setQueueOrder(int queueOrder) {
		this.queueOrder = queueOrder;
	}

	private boolean hasGotChildren;
	/**
	 * Set by the constructors and by load; save and delete refuse to run while it is zero or
	 * negative.
	 */
	private int courseId;

	public boolean hasGotChildren() {
		return this.hasGotChildren;
	}

	/**
	 * Identifies the item within its course and names its XML file through getXmlName; a new
	 * object has 0 here, which save and delete reject.
	 */
	public int pageNum;

	public String chapter;

	public String command;

	public String lesson;

	public String _name;


	public String question;


	public String answer;


	public boolean questionAudio;


	public boolean answerAudio;

	/**
	 * toString writes the exam fields only when they differ from init's defaults (time 0,
	 * threshold 100, points 1, tests 0) and parse restores them, but load and save carry only
	 * examPoints, so the other three pass only through XML.
	 */
	public int examTime;



	public int examTreshold;

	public int examPoints;


	public int examNumTests;

	public int templateId;

	public boolean disabled;

	public boolean isExam() {
		return ItemType.isExam(type);
	}

	public boolean hasAnswer() {
		return ItemType.hasAnswer(type);
	}


	public String keywords;


	public String partOfSpeech;

	public int frequency;


	/**
	 * load reads this as milliseconds from the Modified column, parse as yyyy-mm-dd text through
	 * java.sql.Date.valueOf.
	 */
	public Date modified;


	public ItemType type;

	/**
	 * A null image means the slot is empty; save writes it as id 0 and load turns id 0 back into
	 * null.
	 */
	private ItemImage _gfx1;

	private ItemImage _gfx2;

	private ItemImage _gfx3;

	/**
	 * Created on the first parse call and reused on later ones.
	 */
	private XmlPullParser xpp;


	public int parentNum() {
		return parentNum;
    }

    public int prevNum() {
        return prevNum;
    }


	public int getQueueOrder() {
		return queueOrder;
	}

	/**
	 * Starts as an empty question-and-answer item with pageNum 0, so a page number must be
	 * assigned or loaded before save or delete will run.
	 */
	public ItemBody(int cid) {
        courseId = cid;
		init(0, 0, 0, 1, 0);
	}


	/**
	 * Used by create so the new row's fields start from the requested kind's defaults.
	 */
	private ItemBody(int cid, int kind) {
        courseId = cid;
		init(0, 0, 0, 1, kind);
	}


	/**
	 * Resets content and links to the question-and-answer defaults; init does not touch courseId
	 * or templateId, so they keep their values.
	 */
	public void clear() {
		init(0, 0, 0, 1, 0);
	}


	/**
	 * Moves item pgNumCut, with all its descendants, to just after pgNumPaste; when chapterIsEmpty
	 * is true pgNumPaste is instead a chapter and the item becomes its first child. The item is
	 * unhooked from its sibling chain and hooked in after the target. The QueueOrder sequence is
	 * then opened by one slot per moved row just past the target's subtree, and the block is
	 * renumbered into those slots. All steps share one transaction, and any SQLiteException rolls
	 * it back before being rethrown.
	 */
	public static void cut_paste(int cid, int pgNumCut, int pgNumPaste, boolean  chapterIsEmpty){
        SQLite db = SQLite.getInstance();
		Integer prevNumCut = null;
		Integer parentNumCut = null;
		Integer queueOrderCut = null;
		Integer prevNumPaste;
		Integer parentNumPaste = null;
		Integer queueOrderPaste = null;

		try{
            db.beginTransaction();


            // Both reads see the rows before any change; the paste row's QueueOrder is kept even
            // after chapterIsEmpty turns pgNumPaste into 0.
            String stringSql = "SELECT PrevNum, ParentNum, QueueOrder FROM Items WHERE CourseId=? AND PageNum=?";
            SQLiteParams sql = db.prepareForReader(stringSql);
			sql.addParam(cid);
			sql.addParam(pgNumCut);
			Cursor reader = sql.executeReader();
			if (reader.moveToNext()){
                prevNumCut = reader.getInt(0);
                parentNumCut = reader.getInt(1);
                queueOrderCut = reader.getInt(2);
            }
			reader.close();


            sql = db.prepareForReader(stringSql);
			sql.addParam(cid);
			sql.addParam(pgNumPaste);
			reader = sql.executeReader();
			if (reader.moveToNext()){
				prevNumPaste = reader.getInt(0);
				parentNumPaste = reader.getInt(1);
				queueOrderPaste = reader.getInt(2);
			}
			reader.close();

            // For an empty chapter the item goes in as first child: its parent is the chapter, its
            // PrevNum is 0, and queueOrderPaste, read above, still holds the chapter's own
            // QueueOrder as the insertion base.
            if(chapterIsEmpty){
				parentNumPaste = pgNumPaste;
				pgNumPaste = 0;
			}

            // If a sibling follows the cut item, that sibling inherits the cut item's PrevNum, so
            // the old chain closes over the gap.
            if(!ItemBody.isLastInChapter(cid, pgNumCut, parentNumCut)){
                stringSql = "UPDATE Items SET PrevNum=?  WHERE CourseId=? AND PrevNum=?";
                sql = db.prepare(stringSql);
                sql.addParam(prevNumCut.intValue());
                sql.addParam(cid);
                sql.addParam(pgNumCut);
                sql.execute();
            }


            // The cut item now follows the paste target, or heads the chain with PrevNum 0 in an
            // empty chapter.
            stringSql = "UPDATE Items SET PrevNum=? WHERE CourseId=? AND PageNum=?";
			sql = db.prepare(stringSql);
            sql.addParam(pgNumPaste);
            sql.addParam(cid);
            sql.addParam(pgNumCut);
            sql.execute();

			// Whatever followed the paste target now follows the cut item. When the cut item
			// already had the paste target's parent, this also matches the cut item's own row,
			// which is why its PrevNum is written again at the placement step below.
			stringSql = "UPDATE Items SET PrevNum=? WHERE CourseId=? AND PrevNum=? AND ParentNum=?";
			sql = db.prepare(stringSql);
			sql.addParam(pgNumCut);
			sql.addParam(cid);
			sql.addParam(pgNumPaste);
			sql.addParam(parentNumPaste.intValue()); // siblings only: in an empty chapter PrevNum 0 would match every first page
			sql.execute();

			// All descendants of the moved item, breadth-first; offset is the number of QueueOrder
			// slots the block needs: the item itself plus each descendant.
			LinkedList<Integer> tempChildren = new LinkedList();
            tempChildren = ItemBody.getChildren(cid, pgNumCut);
			Log.d("child", "" + tempChildren);
			int offset;

			if(tempChildren.size()<1){
				offset = 1;
			}else{
				offset = tempChildren.size()+1;
			}

			// maxQ is the highest QueueOrder among the paste target's descendants, so the block
			// lands after that whole subtree and not between the target and its children; it stays
			// 0 when the target has none.
			int maxQ = 0;
            LinkedList<Integer> tempChildrenPaste = ItemBody.getChildren(cid, pgNumPaste);
			Log.d("child2", "" + tempChildrenPaste);
			if(tempChildrenPaste.size()>0){
				for(Integer pgNum : tempChildrenPaste) {
                    stringSql = "SELECT QueueOrder FROM Items WHERE CourseId=? AND PageNum=?";
					sql = db.prepareForReader(stringSql);
					sql.addParam(cid);
                    sql.addParam(pgNum.intValue());
					reader = sql.executeReader();
					if (reader.moveToNext()) {
                        if(reader.getInt(0)>maxQ){
                            maxQ = reader.getInt(0);
                        }
                    }
					reader.close();
				}
			}
			// Every row past the insertion base moves up by offset. The value is negated here and
			// made positive by the next statement, so during this update no shifted value equals
			// one not yet shifted. Example: base 10, offset 3: 11 becomes -14, then 14.
			String stringSql1 = "UPDATE Items SET QueueOrder=(QueueOrder+?)*-1 WHERE CourseId=? AND QueueOrder>?";
			SQLiteParams sql1 = db.prepare(stringSql1);
			sql1.addParam(offset);
			sql1.addParam(cid);
			sql1.addParam((maxQ > 0) ? maxQ : queueOrderPaste.intValue());
			sql1.execute();

			stringSql1 = "UPDATE Items INDEXED BY i7 SET QueueOrder=(QueueOrder)*-1 WHERE CourseId=? AND QueueOrder<0";
			sql1 = db.prepare(stringSql1);
			sql1.addParam(cid);
			sql1.execute();

			// The moved item takes the first freed slot, base + 1, and its PrevNum is set to the
			// paste target again.
			stringSql1 = "UPDATE Items SET QueueOrder=?, PrevNum=? WHERE CourseId=? AND PageNum=?";
			sql1 = db.prepare(stringSql1);
			sql1.addParam(((maxQ > 0) ? maxQ : queueOrderPaste)+1);
			sql1.addParam(pgNumPaste);
			sql1.addParam(cid);
			sql1.addParam(pgNumCut);
			sql1.execute();


			// Descendants move with the item and keep their relative order. diff is the item's old
			// QueueOrder minus its new one. When the item came from later in the course, the shift
			// above already pushed its descendants up by offset, so offset is added back. Example:
			// item at 20, descendants 21 and 22, base 10: the shift gives 24 and 25, the item goes
			// to 11, diff is 9 + 3 = 12, and the descendants end at 12 and 13.
			if(tempChildren.size()>0){
				int diff = 0;
				diff = queueOrderCut - ((maxQ>0?maxQ:queueOrderPaste)+1);
				if(diff>0){
					diff+=offset;
				}
				// Example from earlier in the course: item at 3 with descendants 4 and 5, base 10:
				// diff is 3 - 11 = -8, and they become 12 and 13. Results are negated here and
				// flipped back after the loop.
				stringSql1 = "UPDATE Items SET QueueOrder=(QueueOrder - ?)*-1 WHERE CourseId=? AND PageNum=?";
				for (int child : tempChildren){
					sql1 = db.prepare(stringSql1);
					sql1.addParam(diff);
					sql1.addParam(cid);
					sql1.addParam(child);
					sql1.execute();
				}

			}

			stringSql1 = "UPDATE Items INDEXED BY i7 SET QueueOrder=(QueueOrder)*-1 WHERE CourseId=? AND QueueOrder<0";
			sql1 = db.prepare(stringSql1);
			sql1.addParam(cid);
			sql1.execute();

			// Only the moved item's own ParentNum changes; its descendants still point at it, so
			// the subtree moves as a whole.
			if (parentNumCut != parentNumPaste){
				stringSql1 = "UPDATE Items SET ParentNum=? WHERE CourseId=? AND PageNum=?";
				sql1 = db.prepare(stringSql1);
				sql1.addParam(parentNumPaste.intValue());
				sql1.addParam(cid);
				sql1.addParam(pgNumCut);
				sql1.execute();
			}

            db.commitTransaction();
            SQLite.closeAll();
		}
		catch(SQLiteException ex){
            db.rollbackTransaction();
            throw ex;
		}

	}

	/**
	 * Duplicates the item pgNumCopy and its whole subtree after pgNumPaste. relations maps each
	 * old page number to its new one. Children are taken in the order getChildren returns them
	 * (breadth-first). A child whose parent or predecessor is not yet mapped is moved to the end
	 * of the list, so both are always mapped before it is created.
	 */
	public static void copy_paste(int cid, int pgNumCopy, int pgNumPaste, boolean chapterIsEmpty){
        SQLite db = SQLite.getInstance();
		Integer prevNumPaste = null;
		Integer parentNumPaste = null;
		Integer queueOrderPaste;
		HashMap<Integer,Integer> relations = new HashMap();

		// Outside an empty chapter the copy keeps the paste target's parent and follows it; inside
		// one it becomes the chapter's first child with PrevNum 0.
		if(!chapterIsEmpty){
            try{
                db.beginTransaction();

            String stringSql = "SELECT PrevNum, ParentNum, QueueOrder FROM Items WHERE CourseId=? AND PageNum=?";
            SQLiteParams sql = db.prepareForReader(stringSql);
            sql.addParam(cid);
            sql.addParam(pgNumPaste);
            Cursor reader = sql.executeReader();
            if (reader.moveToNext()){
                prevNumPaste = reader.getInt(0);
                parentNumPaste = reader.getInt(1);
                queueOrderPaste = reader.getInt(2);
            }
            reader.close();

                db.commitTransaction();
            }
            catch(SQLiteException ex){
                db.rollbackTransaction();
                throw ex;
            }
		}else{
			parentNumPaste = pgNumPaste;
			pgNumPaste = 0;
		}

		// The pages to copy are listed before any copy exists, so copies created inside the copied
		// subtree are not copied again.
		LinkedList<Integer> copyList = new LinkedList<>();
		copyList = ItemBody.getChildren(cid, pgNumCopy);
		Log.d("copyList", "" + copyList);

		ItemBody tempCopy = new ItemBody(cid);
		tempCopy.load(cid,pgNumCopy);

		// create inserts a blank row with a fresh page number and QueueOrder, shifting later rows
		// by 10 when its slot is taken. The loaded original then receives those identifiers and
		// the new links, and save(true) only updates that row.
		ItemBody newPage = ItemBody.create(cid, pgNumPaste, parentNumPaste, 10, ItemBody.checkKind(tempCopy));

		relations.put(tempCopy.pageNum, newPage.pageNum);

		int tempPgNum = newPage.pageNum;
		int tempqueueOrder = newPage.queueOrder;
		newPage = tempCopy;
		newPage.pageNum = tempPgNum;
		newPage.prevNum = pgNumPaste;
		newPage.parentNum = parentNumPaste;
		newPage.queueOrder = tempqueueOrder;
		newPage.save(true);


		// Example: copying chapter 7 to new page 20 when its children are 8 (PrevNum 0) and 9
		// (PrevNum 8). If 9 is taken first, its predecessor 8 is not yet mapped, so 9 goes back on
		// the list. 8 becomes 21 under 20, then 9 becomes 22 after 21.
		while(!copyList.isEmpty()){
			int page = copyList.removeFirst();
			ItemBody tempCopy1 = new ItemBody(cid);
			tempCopy1.load(cid,page);
			if ((tempCopy1.prevNum!=0 && !relations.containsKey(tempCopy1.prevNum))
					|| !relations.containsKey(tempCopy1.parentNum)) {
				copyList.addLast(page);
				continue;
			}

			Integer prevNumPaste1;
			// A PrevNum of 0 marks a first child and needs no mapping; every other link is
			// translated through relations.
			if (tempCopy1.prevNum!=0) {
                prevNumPaste1 = relations.get(tempCopy1.prevNum);
            } else{
                prevNumPaste1 = 0;
            }

            ItemBody newPage1 = ItemBody.create(cid, prevNumPaste1, relations.get(tempCopy1.parentNum), 10, ItemBody.checkKind(tempCopy1));

			relations.put(tempCopy1.pageNum, newPage1.pageNum);

			int tempPgNum1 = newPage1.pageNum;
			int tempqueueOrder1 = newPage1.queueOrder;
			newPage1 = tempCopy1;
			newPage1.pageNum = tempPgNum1;
			newPage1.prevNum = prevNumPaste1;
            newPage1.parentNum = relations.get(tempCopy1.parentNum);
			newPage1.queueOrder = tempqueueOrder1;
			newPage1.save(true);
		}
	}

	/**
	 * Inserts an empty item after sibling prevNum under parentNum (prevNum 0 means first child,
	 * parentNum 0 means top level) and returns it, saved with the defaults of kind. Its QueueOrder
	 * goes right after the end of prevNum's subtree, or right after prevNum or the parent when
	 * there is nothing to skip. If that slot is taken, rows from it onward shift by expectedItems.
	 * The follower of prevNum is re-pointed to the new page. On SQLiteException the transaction
	 * rolls back and the exception is rethrown.
	 */
	public static ItemBody create(int cid, int prevNum, int parentNum, int expectedItems, int kind) {
        SQLite db = SQLite.getInstance();
        int children = 0;
        int order = 1;

        try{
            db.beginTransaction();
            Cursor reader = null;

            // With both prevNum and parentNum 0 this block is skipped and the item takes
            // QueueOrder 1, the start of the course.
            if (prevNum > 0 || parentNum > 0) {
                if(prevNum>0){
                    // children becomes 1 when prevNum has at least one child and 0 otherwise,
                    // since EXISTS yields 0 or 1.
                    String stringSql = "SELECT EXISTS(SELECT * FROM Items WHERE CourseId=? AND ParentNum=?)";
                    SQLiteParams sql = db.prepareForReader(stringSql);
                    sql.addParam(cid);
                    sql.addParam(prevNum);
                    reader = sql.executeReader();
                    if (reader.moveToNext()) {
                        children = reader.getInt(0);
                    }
                    reader.close();

                    String stringSql1;
                    SQLiteParams sql1;

                    if(children>0){
                        Integer temp1 = prevNum;
                        Integer temp2 = prevNum;
                        // Each loop step descends to the child with the highest QueueOrder, treated
                        // as the last child, until it reaches a node with no children. temp1 ends
                        // at that deepest node.
                        while(temp2 != null){
                            temp1 = temp2;
                            stringSql = "SELECT PageNum FROM Items WHERE CourseId=? AND ParentNum=? ORDER BY QueueOrder DESC LIMIT 1";
                            sql = db.prepareForReader(stringSql);
                            sql.addParam(cid);
                            sql.addParam(temp1.intValue());
                            reader = sql.executeReader();
                            if (reader.moveToNext()){
                                temp2 = reader.getInt(0);
                            }
                            else {
                                temp2 = null;
                            }
                            reader.close();
                        }
                        // Example: prevNum 5, whose last child 8 has a last child 11 at QueueOrder
                        // 14: the walk stops at 11 and order becomes 15.
                        stringSql1 = "SELECT QueueOrder+1 FROM Items WHERE CourseId=? AND PageNum=?";
                        sql1 = db.prepareForReader(stringSql1);
                        sql1.addParam(cid);
                        sql1.addParam(temp1.intValue());
                        reader = sql1.executeReader();
                        if (reader.moveToNext()){
                            order = reader.getInt(0);
                        }
                        reader.close();
                        Log.d("test", "" + order);
                    }
                }

                // Without descendants to skip, order is one past a single anchor row. The anchor
                // is prevNum at the top level, the parent itself for a first child, or otherwise
                // prevNum restricted to rows under parentNum. Each builder branch below adds
                // exactly the placeholders its WHERE clause needs, in the same order.
                if(children==0){
                    StringBuilderEx buf = new StringBuilderEx();
                    buf.append("SELECT QueueOrder + 1, ParentNum, PageNum ");
                    buf.append("FROM Items INDEXED BY i6 ");
                    buf.append("WHERE CourseId = ? ");
                    if(parentNum == 0) {
                        buf.append("AND PageNum = ?  ");
                    }
                    if(prevNum == 0 && parentNum > 0){
                        buf.append("AND PageNum = ?  ");
                    }
                    if(prevNum > 0 && parentNum > 0){
                        buf.append("AND PageNum = ?  AND ParentNum = ?");
                    }
                    buf.append("LIMIT 1");

                    SQLiteParams sql = db.prepareForReader(buf.toString());
                    sql.addParam(cid);
                    if(parentNum == 0) {
                        sql.addParam(prevNum);
                    }
                    if(prevNum == 0 && parentNum > 0){
                        sql.addParam(parentNum);
                    }
                    if(prevNum > 0 && parentNum > 0){
                        sql.addParam(prevNum);
                        sql.addParam(parentNum);
                    }
                    reader = sql.executeReader();

                    if (reader.moveToNext()) {
                        order = reader.getInt(0);
                    }
                    // The returned row's PageNum is compared with the requested anchor, and a
                    // mismatch raises IllegalArgumentException.
                    if (parentNum == 0) {
                        if (prevNum != reader.getInt(2)) {
                            throw new IllegalArgumentException("Invalid PrevNum!");
                        }
                    }

                    if (prevNum == 0 && parentNum > 0) {
                        if(parentNum != reader.getInt(2)){
                            throw new IllegalArgumentException("Invalid ParentNum!");
                        }
                    }


                    if (prevNum > 0 && parentNum > 0) {
                        if (prevNum != reader.getInt(2)) {
                            throw new IllegalArgumentException("Invalid PrevNum!");
                        }
                        else {
                            if ((parentNum != reader.getInt(1)) && (prevNum != reader.getInt(2))) {
                                throw new IllegalArgumentException("Invalid ParentNum!");
                            }
                        }
                    }
                }
                reader.close();
            }
            // The new page number is one above the course's highest, e.g. 42 when pages run up to
            // 41.
            SQLiteParams sql = db.prepare("SELECT MAX(PageNum) FROM Items INDEXED BY i6 WHERE CourseId = ?");
            sql.addParam(cid);
            int pageNum = sql.executeInt() + 1;

            Integer tempPageNum = null;

            // Whatever currently follows prevNum under this parent is re-pointed to the new page:
            // with siblings 3 then 8, inserting page 42 after 3 gives 3, 42, 8.
            String stringSql = "SELECT PageNum FROM Items WHERE CourseId=? AND ParentNum=? AND PrevNum=?";
            sql = db.prepareForReader(stringSql);
            sql.addParam(cid);
            sql.addParam(parentNum);
            sql.addParam(prevNum);
            reader = sql.executeReader();
            if (reader.moveToNext()){
                tempPageNum = reader.getInt(0);
            }
            reader.close();

            if(tempPageNum !=null){
                sql = db.prepare("UPDATE Items SET PrevNum=? WHERE CourseId = ? AND PageNum = ? AND ParentNum=?");
                sql.addParam(pageNum);
                sql.addParam(cid);
                sql.addParam(tempPageNum.intValue());
                sql.addParam(parentNum);
                sql.execute();
            }

            // If no row holds order yet, the item is inserted there directly. Otherwise every row
            // from order onward moves up by expectedItems, with the same negate-then-flip pair as
            // cut_paste. With order 11 and expectedItems 10, rows at 11 and 12 move to 21 and 22,
            // so later inserts at 12 to 20 find free slots and need no shift.
            int existItem = 0;
            stringSql = "SELECT EXISTS( SELECT 1 FROM Items WHERE CourseId=? AND QueueOrder=?)";
            sql = db.prepareForReader(stringSql);
            sql.addParam(cid);
            sql.addParam(order);
            reader = sql.executeReader();
            if (reader.moveToNext()){
                existItem = reader.getInt(0);
            }
            reader.close();
            Log.d("create", "" + existItem);

            if(existItem==0) {
                // Only the link columns and a placeholder title are inserted; save below fills the
                // remaining columns of the same row.
                sql = db.prepare("INSERT INTO Items (CourseId, PageNum, PrevNum, ParentNum, QueueOrder, Name) VALUES (?, ?, ?, ?, ?, ?)");
                sql.addParam(cid);
                sql.addParam(pageNum);
                sql.addParam(prevNum);
                sql.addParam(parentNum);
                sql.addParam(order);
                sql.addParam(Txt.get(R.string.title_unset));
                sql.execute();
            }
            else{
                sql = db.prepare("UPDATE Items INDEXED BY i7 SET QueueOrder = (QueueOrder + ?)*-1 WHERE CourseId = ? AND QueueOrder >= ?");
                sql.addParam(expectedItems);
                sql.addParam(cid);
                sql.addParam(order);
                sql.execute();

                sql = db.prepare("UPDATE Items INDEXED BY i7 SET QueueOrder = (QueueOrder*-1) WHERE CourseId = ? AND QueueOrder < 0");
                sql.addParam(cid);
                sql.execute();

                sql = db.prepare("INSERT INTO Items (CourseId, PageNum, PrevNum, ParentNum, QueueOrder, Name) VALUES (?, ?, ?, ?, ?, ?)");
                sql.addParam(cid);
                sql.addParam(pageNum);
                sql.addParam(prevNum);
                sql.addParam(parentNum);
                sql.addParam(order);
                sql.addParam(Txt.get(R.string.title_unset));
                sql.execute();
            }


            // save(false) finds the row just inserted, so it updates that row with the kind's
            // defaults and does not insert again.
            ItemBody it = new ItemBody(cid, kind);
            it.pageNum = pageNum;
            it.prevNum = prevNum;
            it.parentNum = parentNum;
            it.queueOrder = order;
            it.save(false);

            Log.d("test3", "pageNum=" + it.pageNum + " prev=" + it.prevNum() + " parent=" + it.parentNum());

            db.commitTransaction();
            return it;
        }
        catch(SQLiteException ex){
            db.rollbackTransaction();
            throw ex;
        }
	}

	/**
	 * Returns the highest page number among direct children of parentNum, read from the single MAX
	 * row.
	 */
	public static int getMaxPageNum(int cid, int parentNum) {
        int maxPageNum = 0;
        SQLite db = SQLite.getInstance();
        try{
            db.beginTransaction();

        StringBuilderEx buf = new StringBuilderEx();
        buf.append("SELECT MAX(PageNum) ");
        buf.append("FROM Items INDEXED BY i6 ");
        buf.append("WHERE CourseId = ? AND ParentNum = ? ");
        SQLiteParams sql = db.prepareForReader(buf.toString());
        sql.addParam(cid);
        sql.addParam(parentNum);
        Cursor reader = sql.executeReader();
        if (reader.moveToNext()) {
            maxPageNum = reader.getInt(0);
        }
        reader.close();

            db.commitTransaction();
            return maxPageNum;
        }
        catch(SQLiteException ex){
            db.rollbackTransaction();
            throw ex;
        }
	}

	/**
	 * Resets every content field and sets the four links from the arguments. kind decides the type
	 * and the starting question. Chapters become presentations with an empty question.
	 * Question-and-answer items get an empty question, while the other two get the serialized
	 * markup of a new spellpad or checkbox component; all three are repeatable exercises.
	 * templateId and courseId are left as they were.
	 */
	public void init(int num, int prev, int parent, int queue, int kind) {

        pageNum = num;
		parentNum = parent;
		prevNum = prev;
		queueOrder = queue;

		answer = "";
		command = "";
		chapter = "";
		lesson = "";

		questionAudio = false;
		answerAudio = false;

		examTime = 0;
		examTreshold = 100;
		examPoints = 1;
		examNumTests = 0;

		_gfx1 = null;
		_gfx2 = null;
		_gfx3 = null;

		_name = "";
        switch (kind) {
            case KIND_QA:
                type = ItemType.EXERCISE_REPEATIBLE;
				question = "";
				break;
			case KIND_FILL_THE_GAP:
				type = ItemType.EXERCISE_REPEATIBLE;
				SpellpadComponent sc = new SpellpadComponent();
				question = sc.toString();
				break;
			case KIND_MULTIPLE_CHOICE:
				type = ItemType.EXERCISE_REPEATIBLE;
				CheckboxComponent cc = new CheckboxComponent();
				question = cc.toString();
				break;
			case KIND_CHAPTER:
				question = "";
				type = ItemType.PRESENTATION;
				break;
		}
		disabled = false;

		keywords = "";
		partOfSpeech = "";
		frequency = 0;

		modified = DateInDays.ZERO_DATE;
	}

	/**
	 * Maps a text area to its field; area types outside these five, such as the image slots, give
	 * null, and setMember ignores them.
	 */
	public String getMember(AreaType type) {
		String value = null;
		switch (type) {
		case QUESTION:
			value = this.question;
			break;
		case ANSWER:
			value = this.answer;
			break;
		case COMMAND:
			value = this.command;
			break;
		case CHAPTER:
			value = this.chapter;
			break;
		case LESSON:
			value = this.lesson;
			break;
		}
		return value;
	}

	public void setMember(AreaType type, String value) {
		switch (type) {
		case QUESTION:
			this.question = value;
			break;
		case ANSWER:
			this.answer = value;
			break;
		case COMMAND:
			this.command = value;
			break;
		case CHAPTER:
			this.chapter = value;
			break;
		case LESSON:
			this.lesson = value;
			break;
		}
	}

	public ItemImage getGfx(AreaType type) {
		ItemImage image = null;
		switch (type) {
		case GFX1:
			image = this._gfx1;
			break;
		case GFX2:
			image = this._gfx2;
			break;
		case GFX3:
			image = this._gfx3;
			break;
		}
		return image;
	}

	/**
	 * The non-null images come first in slot order. Because the target array already has room for
	 * three, the result always has length three and is padded with null; only image 2 set gives
	 * [gfx2, null, null].
	 */
	public ItemImage[] getGfxAll() {
		ArrayList<ItemImage> list = new ArrayList<ItemImage>();
		if (this._gfx1 != null)
			list.add(this._gfx1);
		if (this._gfx2 != null)
			list.add(this._gfx2);
		if (this._gfx3 != null)
			list.add(this._gfx3);
		return list.toArray(new ItemImage[3]);
	}

	public void setGfx(AreaType type, ItemImage image) {
		switch (type) {
		case GFX1:
			this._gfx1 = image;
			break;
		case GFX2:
			this._gfx2 = image;
			break;
		case GFX3:
			this._gfx3 = image;
			break;
		}
	}

	public String getXmlName() {
		return getXmlName(this.pageNum);
	}

	public static String getXmlName(int id) {
		return getXmlNameNoExtension(id) + ".xml";
	}

	public static String getXmlNameNoExtension(int id) {
		// Five digits up to 99999, seven beyond: page 42 gives item00042, and page 123456 gives
		// item0123456.
		return (id <= 99999) ? String.format("item%05d", id) : String.format("item%07d", id);
	}

	/**
	 * Takes the name without extension from Path, skips its first four characters and parses the
	 * rest as decimal, so item00042.xml gives 42; a rest that is not a number throws
	 * NumberFormatException.
	 */
	public static int getIdFromXmlName(String name) {
		return Integer.parseInt(Path.getNameWithoutExtension(name).substring(4), 10);
	}


	/**
	 * Returns false and leaves every field unchanged when the course has no such page. The column
	 * indexes below follow the order of the SELECT list, so adding a column there shifts every
	 * later index. A Gfx id of 0 means no image; any other id is rebuilt together with its shuffle
	 * flag.
	 */
	public boolean load(int cid, int pgNum) {
        SQLite db = SQLite.getInstance();
		String s = "SELECT " +
				"ParentNum, " +
				"PrevNum, " +
				"TemplateId, " +
				"Type, " +
				"Disabled, " +
				"Keywords, " +
				"PartOfSpeech, " +
				"Frequency, " +
				"Name, " +
				"Modified, " +
				"ChapterTitle, " +
				"LessonTitle, " +
				"Command, " +
				"Question, " +
				"Answer, " +
				"QuestionAudio, " +
				"AnswerAudio, " +
				"ExamPoints, " +
				"QueueOrder, " +
				"Gfx1Id, Gfx1Shuffle, " +
				"Gfx2Id, Gfx2Shuffle, " +
				"Gfx3Id, Gfx3Shuffle " +
				"FROM Items " +
				"WHERE CourseId = ? AND PageNum = ?";
		SQLiteParams sql = db.prepareForReader(s);
		sql.addParam(cid);
		sql.addParam(pgNum);
		Cursor reader = null;
		try {
			reader = sql.executeReader();
			if (!reader.moveToNext()) {
				return false;
			}
			courseId = cid;
			pageNum = pgNum;
			parentNum = reader.getInt(0);
			prevNum = reader.getInt(1);
			templateId = reader.getInt(2);

			type = ItemType.fromInt(reader.getInt(3));
			disabled = reader.getInt(4) > 0;

			keywords = reader.getString(5);
			partOfSpeech = reader.getString(6);
			frequency = reader.getInt(7);

			_name = reader.getString(8);
			modified = new Date(reader.getLong(9));

			chapter = reader.getString(10);
			lesson = reader.getString(11);

			command = reader.getString(12);
			question = reader.getString(13);
			answer = reader.getString(14);

			questionAudio = reader.getInt(15) > 0;
			answerAudio = reader.getInt(16) > 0;

			examPoints = reader.getInt(17);
			queueOrder = reader.getInt(18);

			if (reader.getInt(19) == 0)
				_gfx1 = null;
			else
				_gfx1 = new ItemImage(reader.getInt(19), reader.getInt(20));
			if (reader.getInt(21) == 0)
				_gfx2 = null;
			else
				_gfx2 = new ItemImage(reader.getInt(21), reader.getInt(22));
			if (reader.getInt(23) == 0)
				_gfx3 = null;
			else
				_gfx3 = new ItemImage(reader.getInt(23), reader.getInt(24));
		} finally {
			if (reader != null)
				reader.close();
		}
		return true;
	}

	/**
	 * Updates the existing row first; a full row is inserted only when temp is false and the
	 * update changed nothing. copy_paste passes true because create has already made the row. Both
	 * statements take their values from setSaveParams, which works because CourseId and PageNum
	 * come last in each.
	 */
	public void save(boolean temp) {
		if (courseId <= 0)
			throw new IllegalArgumentException("courseId <= 0");
		if (pageNum <= 0)
			throw new IllegalArgumentException("pageNum <= 0");
        SQLite db = SQLite.getInstance();
		SQLiteParams sql = db.prepare("UPDATE Items INDEXED BY i6 SET "
				+ "ParentNum\t\t= ?, "
				+ "PrevNum\t\t= ?, "
				+ "QueueOrder\t\t= ?, "
				+ "TemplateId\t\t= ?, "
				+ "Type\t\t\t= ?, "
				+ "Disabled\t\t= ?, "
				+ "Keywords\t\t= ?, "
				+ "PartOfSpeech\t= ?, "
				+ "Frequency\t\t= ?, "
				+ "Name\t\t\t= ?, "
				+ "Modified\t\t= ?, "
				+ "ChapterTitle\t= ?, "
				+ "LessonTitle\t= ?, "
				+ "Command\t\t= ?, "
				+ "Question\t\t= ?, "
				+ "Answer\t\t\t= ?, "
				+ "QuestionAudio\t= ?, "
				+ "AnswerAudio\t= ?, "
				+ "ExamPoints\t\t= ?, "
				+ "Gfx1Id\t\t\t= ?, "
				+ "Gfx1Shuffle\t= ?, "
				+ "Gfx2Id\t\t\t= ?, "
				+ "Gfx2Shuffle\t= ?, "
				+ "Gfx3Id\t\t\t= ?, "
				+ "Gfx3Shuffle\t= ? "
				+ "WHERE CourseId = ? AND PageNum = ?");
		setSaveParams(sql);
		sql.insert();
		if (!temp && sql.getChanged() <= 0) {
			sql = db
					.prepare("INSERT INTO Items "
							+ "(ParentNum, "
							+ "PrevNum, "
							+ "QueueOrder, "
							+ "TemplateId, "
							+ "Type, "
							+ "Disabled, "
							+ "Keywords, "
							+ "PartOfSpeech, "
							+ "Frequency, "
							+ "Name, "
							+ "Modified, "
							+ "ChapterTitle, "
							+ "LessonTitle, "
							+ "Command, "
							+ "Question, "
							+ "Answer, "
							+ "QuestionAudio, "
							+ "AnswerAudio, "
							+ "ExamPoints, "
							+ "Gfx1Id, Gfx1Shuffle, "
							+ "Gfx2Id, Gfx2Shuffle, "
							+ "Gfx3Id, Gfx3Shuffle, "
							+ "CourseId, "
							+ "PageNum) "
							+ "VALUES "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			setSaveParams(sql);
			sql.insert();
		}
	}

	/**
	 * The order here must match the column order of both statements in save: 19 content values,
	 * then two per image slot, then CourseId and PageNum, 27 in all.
	 */
	private void setSaveParams(SQLiteParams sql) {
		sql.addParam(parentNum);
		sql.addParam(prevNum);
		sql.addParam(queueOrder);
		sql.addParam(templateId);
		sql.addParam(type);
		sql.addParam(disabled);
		sql.addParam(keywords);
		sql.addParam(partOfSpeech);
		sql.addParam(frequency);
		sql.addParam(_name);
		sql.addParam(modified);
		sql.addParam(chapter);
		sql.addParam(lesson);
		sql.addParam(command);
		sql.addParam(question);
		sql.addParam(answer);
		sql.addParam(questionAudio);
		sql.addParam(answerAudio);
		sql.addParam(examPoints);
		setGfxParams(sql, _gfx1);
		setGfxParams(sql, _gfx2);
		setGfxParams(sql, _gfx3);
		sql.addParam(courseId);
		sql.addParam(pageNum);
	}


	/**
	 * A shuffled image stores its groupId in the id column in place of its own id; an empty slot
	 * stores 0 and false, which load reads back as no image.
	 */
	private void setGfxParams(SQLiteParams sql, ItemImage gfx) {
		if (gfx != null) {
			sql.addParam((gfx.shuffle ? gfx.groupId : gfx.id));
			sql.addParam(gfx.shuffle);
		} else {
			sql.addParam(0);
			sql.addParam(false);
		}
	}

	/**
	 * Counts the course's items with a smaller QueueOrder, which gives a zero-based position: with
	 * QueueOrders 1, 2 and 5, the item at 5 is at position 2. For a missing page the subquery is
	 * NULL, no comparison holds and the result is 0.
	 */
	public static int getPositionInQueueOrder(int cid, int pgNum) {
        SQLite db = SQLite.getInstance();
		SQLiteParams sql = db
				.prepareForReader("SELECT COUNT(*) FROM Items WHERE QueueOrder < (SELECT QueueOrder FROM Items WHERE CourseId=? AND PageNum=?) AND CourseId=?");
		sql.addParam(cid);
		sql.addParam(pgNum);
		sql.addParam(cid);
		Cursor reader = null;
		try {
			reader = sql.executeReader();
			Log.d("test", DatabaseUtils.dumpCursorToString(reader));
			int count = 0;
			if (reader.moveToNext())
				count = reader.getInt(0);
			return count;
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * Same count limited to siblings under parentNum; the subquery also requires the page itself
	 * to have that parent, otherwise the result is 0.
	 */
	public static int getPositionInChapter(int cid, int pgNum, int parentNum) {
        SQLite db = SQLite.getInstance();
		SQLiteParams sql = db
				.prepareForReader("SELECT COUNT(*) FROM Items WHERE QueueOrder < (SELECT QueueOrder FROM Items WHERE CourseId=? AND PageNum=? AND ParentNum=?) AND CourseId=? AND ParentNum=?");
		sql.addParam(cid);
		sql.addParam(pgNum);
		sql.addParam(parentNum);
		sql.addParam(cid);
		sql.addParam(parentNum);
		Cursor reader = null;
		int count = 0;
		try {
			reader = sql.executeReader();
			Log.d("getPositionInChapter", DatabaseUtils.dumpCursorToString(reader));

			if (reader.moveToNext())
				count = reader.getInt(0);
			return count;
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * True when no sibling under parentNum names pgNum as its PrevNum, that is, nothing follows
	 * it.
	 */
	public static boolean isLastInChapter(int cid, int pgNum, int parentNum) {
        SQLite db = SQLite.getInstance();
		SQLiteParams sql = db
				.prepareForReader("SELECT EXISTS ( SELECT * FROM Items WHERE PrevNum=? AND CourseId=? AND ParentNum=?)");
		sql.addParam(pgNum);
		sql.addParam(cid);
		sql.addParam(parentNum);
		Cursor reader = null;
		int temp = 0;
		try {
			reader = sql.executeReader();
			Log.d("isLastInChapter", DatabaseUtils.dumpCursorToString(reader));

			if (reader.moveToNext()) {
				temp = reader.getInt(0);
			}
		} finally {
			if (reader != null)
				reader.close();
		}
		if (temp == 0){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Collects descendants level by level: each pass asks getChildrenD for the children of the
	 * previous level and stops at an empty level. The start page only seeds the first pass and is
	 * removed before returning. Example: chapter 7 with children 8 and 9, where 9 is a chapter
	 * holding 12, gives [8, 9, 12].
	 */
	public static LinkedList<Integer> getChildren(int cid, int pgNum){
		LinkedList<Integer> childrenPgNum = new LinkedList<>();

		childrenPgNum.add(pgNum);
		LinkedList<Integer> temp = childrenPgNum;

		while(true) {
			temp = ItemBody.getChildrenD(cid, temp);

			if (temp.size() > 0){
				childrenPgNum.addAll(temp);
			}
			else{
				break;
			}
		}
		childrenPgNum.removeFirst();
		return childrenPgNum;
	}

	/**
	 * Only items of type PRESENTATION are asked for children; the rest are treated as leaves.
	 * Order within a level is whatever the SELECT returns, since it has no ORDER BY.
	 */
	private static LinkedList<Integer> getChildrenD(int cid, LinkedList<Integer> children){
        SQLite db = SQLite.getInstance();
		Cursor reader = null;
		LinkedList<Integer> childrenPgNum = new LinkedList<>();
		ItemBody it = new ItemBody(cid);
		try {
			for(int i = 0; children.size()>i; i++) {
				int pgTemp = children.get(i);
				it.load(cid, pgTemp);
				if(it.type == ItemType.PRESENTATION) {
					SQLiteParams sql = db.prepareForReader("SELECT PageNum FROM Items WHERE CourseId = ? AND ParentNum = ?");
                    sql.addParam(cid);
					sql.addParam(pgTemp);
					reader = sql.executeReader();
					while (reader.moveToNext()) {
                        childrenPgNum.add(reader.getInt(0));
					}
				}
			}
		} finally {
			if (reader != null) {
                reader.close();
            }
		}
		return childrenPgNum;
	}



	/**
	 * Closes the sibling chain over the item, removes its row and its Notes rows, and records it
	 * in DeletedItems with the current time, all in one transaction. The DeletedItems links come
	 * from this object's fields, not from the row just read. Afterwards ANALYZE runs and clear
	 * resets the object, so pageNum becomes 0 and a second delete is refused.
	 */
	public void delete() throws SQLiteException {
		if (courseId <= 0)
			throw new IllegalArgumentException("courseId <= 0");
		if (pageNum <= 0)
			throw new IllegalArgumentException("pageNum <= 0");
        SQLite db = SQLite.getInstance();
		try {
            db.beginTransaction();
			int newPrev = 0;
			int parent = 0;
			StringBuilderEx buf = new StringBuilderEx();
			buf.append("SELECT PrevNum, ParentNum ");
			buf.append("FROM Items ");
			buf.append("WHERE CourseId = ? AND PageNum=?");
			SQLiteParams sql = db.prepareForReader(buf.toString());
			sql.addParam(courseId);
			sql.addParam(pageNum);
			Cursor reader = sql.executeReader();
			if (reader.moveToNext()) {
				newPrev = reader.getInt(0);
				parent = reader.getInt(1);
			}
			reader.close();

			sql = db.prepare("UPDATE Items SET PrevNum = ? WHERE PrevNum = ? AND CourseId = ? AND ParentNum = ? ");
			sql.addParam(newPrev);
			sql.addParam(pageNum);
			sql.addParam(courseId);
			sql.addParam(parent);
			sql.execute();

            sql = db.prepare("DELETE FROM Items WHERE CourseId = ? AND PageNum = ?");
			sql.addParam(courseId);
			sql.addParam(pageNum);
			sql.execute();

			sql = db.prepare("DELETE FROM Notes WHERE CourseId = ? AND PageNum = ?");
			sql.addParam(courseId);
			sql.addParam(pageNum);
			sql.execute();

			sql = db
					.prepare("INSERT OR REPLACE INTO DeletedItems "
							+ "(CourseId, PageNum, Date, ParentNum, PrevNum) VALUES (?, ?, ?, ?, ?)");
			sql.addParam(courseId);
			sql.addParam(pageNum);
			sql.addParam(new Date());
			sql.addParam(parentNum);
			sql.addParam(prevNum);
			sql.execute();

            db.commitTransaction();
            db.execute("ANALYZE");
			clear();
		} catch (SQLiteException ex) {
            db.rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * Fills fields from item XML without resetting them first, so fields whose elements are absent
	 * from the stream keep their current values. A leading byte-order mark is skipped before
	 * reading. Text elements are read whole as inner XML; scalar elements are read at their TEXT
	 * event while nodeName still holds their tag.
	 */
	public void parse(InputStream is) throws IOException, XmlPullParserException {
		String nodeName = null;
		if (this.xpp == null) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			this.xpp = factory.newPullParser();
		}
		is = Storage2.skipBom(is);

		this.xpp.setInput(is, "UTF8");

		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				nodeName = this.xpp.getName();
				if ("lesson-title".equals(nodeName))
					this.lesson = XmlPullParserHelper.readInnerXml(this.xpp);
				else if ("chapter-title".equals(nodeName))
					this.chapter = XmlPullParserHelper.readInnerXml(this.xpp);
				else if ("question-title".equals(nodeName))
					this.command = XmlPullParserHelper.readInnerXml(this.xpp);
				else if ("question".equals(nodeName))
					this.question = XmlPullParserHelper.readInnerXml(this.xpp);
				else if ("answer".equals(nodeName))
					this.answer = XmlPullParserHelper.readInnerXml(this.xpp);
				else if ("gfx-1".equals(nodeName)) {
					this._gfx1 = new ItemImage(this.xpp);
				} else if ("gfx-2".equals(nodeName)) {
					this._gfx2 = new ItemImage(this.xpp);
				} else if ("gfx-3".equals(nodeName)) {
					this._gfx3 = new ItemImage(this.xpp);
				}
				break;
			// Clearing nodeName here keeps whitespace text after a closing tag from being applied
			// to that element.
			case XmlPullParser.END_TAG:
				nodeName = null;
				break;
			case XmlPullParser.TEXT:
				String val = this.xpp.getText();
				// Malformed values throw: Integer.parseInt raises NumberFormatException, and
				// java.sql.Date.valueOf needs a yyyy-mm-dd date.
				if ("modified".equals(nodeName))
					this.modified = java.sql.Date.valueOf(val);
				else if ("template-id".equals(nodeName))
					this.templateId = Integer.parseInt(val);
				else if ("question-audio".equals(nodeName))
					this.questionAudio = Boolean.parseBoolean(val);
				else if ("answer-audio".equals(nodeName))
					this.answerAudio = Boolean.parseBoolean(val);
				else if ("exam-time".equals(nodeName))
					this.examTime = Integer.parseInt(val);
				else if ("exam-treshold".equals(nodeName))
					this.examTreshold = Integer.parseInt(val);
				else if ("exam-num-tests".equals(nodeName))
					this.examNumTests = Integer.parseInt(val);
				else if ("exam-points".equals(nodeName))
					this.examPoints = Integer.parseInt(val);

				break;
			}

			eventType = this.xpp.next();
		}
	}

	/**
	 * Builds the item XML that parse reads back. The five text fields are inserted as stored,
	 * matching parse's inner-XML reading, so markup inside them round-trips; optional elements are
	 * written only when they differ from init's defaults.
	 */
	@Override
	public String toString() {
		StringBuilderEx buf = new StringBuilderEx();

		buf.append("<item xmlns=\"http://www.elnefen.net/2006/smux\">");

		buf.appendFormat("<lesson-title>%s</lesson-title>", this.lesson);
		buf.appendFormat("<chapter-title>%s</chapter-title>", this.chapter);
		buf.appendFormat("<question-title>%s</question-title>", this.command);
		buf.appendFormat("<question>%s</question>", this.question);
		buf.appendFormat("<answer>%s</answer>", this.answer);

		buf.appendFormat("<modified>%s</modified>", XmlHelper.formatDate(this.modified));

		if (this.templateId != 0)
			buf.appendFormat("<template-id>%d</template-id>", this.templateId);

		if (this.questionAudio)
			buf.append("<question-audio>true</question-audio>");
		if (this.answerAudio)
			buf.append("<answer-audio>true</answer-audio>");

		if (this._gfx1 != null)
			this._gfx1.save(buf, "gfx-1");
		if (this._gfx2 != null)
			this._gfx2.save(buf, "gfx-2");
		if (this._gfx3 != null)
			this._gfx3.save(buf, "gfx-3");

		if (this.examTime != 0)
			buf.appendFormat("<exam-time>%d</exam-time>", this.examTime);
		if (this.examTreshold != 100)
			buf.appendFormat("<exam-treshold>%d</exam-treshold>", this.examTreshold);
		if (this.examNumTests != 0)
			buf.appendFormat("<exam-num-tests>%d</exam-num-tests>", this.examNumTests);
		if (this.examPoints != 1)
			buf.appendFormat("<exam-points>%d</exam-points>", this.examPoints);

		buf.append("</item>");

		return buf.toString();
	}


	/**
	 * Infers the KIND code from a loaded item: presentations are chapters; for anything else the
	 * question markup is parsed and its interactive components counted. More than one gives
	 * KIND_CUSTOM and none gives KIND_QA. A single one gives KIND_MULTIPLE_CHOICE for a checkbox
	 * tag, KIND_FILL_THE_GAP for a spellpad tag, and KIND_QA for any other tag. A question holding
	 * one spellpad and one checkbox is therefore custom.
	 */
	public static int checkKind(ItemBody ib){
		Integer kind = KIND_QA;

		if(ib.type == ItemType.PRESENTATION){
			kind = KIND_CHAPTER;
		}
		else{
			ComponentParser parser = null;
			try {
				parser = new ComponentParser();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			parser.parseRender(ib.question, null);
			LinkedList<AnyComponent> interactiveComponents = new LinkedList<>();
			for (AnyComponent ac : parser.usedComponents()) {
				if (ac.isInteractive()) {
					interactiveComponents.add(ac);
				}
			}
			if(interactiveComponents.size()>1){
				kind = KIND_CUSTOM;
			}
			if(interactiveComponents.size()==0) {
				kind = KIND_QA;
			}
			if (interactiveComponents.size() == 1) {

				String tempTag = interactiveComponents.getFirst().tag;

				if(tempTag.equalsIgnoreCase("checkbox")){
					kind = KIND_MULTIPLE_CHOICE;
				}

				if(tempTag.equalsIgnoreCase("spellpad")){
					kind = KIND_FILL_THE_GAP;
				}
			}
		}
		return kind;
	}
}
