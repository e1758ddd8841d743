package learn.items;

import android.database.Cursor;

import data.course.items.ItemType;
import data.database.SQLite;
import data.database.SQLiteParams;

import learn.ILearnData;
import learn.LearnManager;
import learn.Stage;

/** Abstract class for memo items, containers for items' properties. */
public abstract class MemoItem {

	public int courseId(){ return _courseId; }

	/** Number identifying item within course. */
	public int pageNum(){ return _pageNum; }
	public void pageNum(int value){ _pageNum = value; }

	/** Number of parent course item's group. */
	public int parentNum(){ return _parentNum; }

	public ItemType type(){	return _type; }

	/** Memorization status of item. */
	public ItemStatus status(){ return _status; }
	public void status(ItemStatus value){ _status = value; }

	public boolean isRevised(){	return _status != ItemStatus.UNTOUCHED; }

	public boolean disabled(){
		return _disabled;
	}

	public void disabled(boolean value){
		_disabled = value;
	}

	/** Number of day, last time this item was repeated. */
	public int lastRepetition(){ return _lastRepetition; }
	public void lastRepetition(int value){ _lastRepetition = value; }

	/**	Number of today's day. */
	public int today(){ return _today; }
	public void today(int value){ _today = value; }

	/** Requested forgetting index. */
	public float requestedFI(){ return _requestedFI; }
	public void requestedFI(float value){ _requestedFI = value;	}

	/** Flag indicating if item is currently queued for repetition. */
	public boolean isQueued(){ return _isQueued; }

	/** Minor flags */
	public short flags(){ return _flags; }
	public void flags(short value){ _flags = value; }

	protected int _pageNum;

	protected ItemType _type;
	protected ItemStatus _status;
	protected boolean _disabled;

	protected int _newInterval;
	protected int _usedInterval;
	protected int _oldInterval;

	/** Number of repetitions in learning process. */
	protected byte _repetitions;
	/** Number of lapses. */
	protected byte _lapses;
	/** Historically first grade. */
	protected byte _firstGrade;
	/** Grades of last 4 repetitions and current one, 4 bits each. */
	protected int _grades;

	protected short _flags;
	protected int _courseId;

	protected int _today;
	protected int _lastRepetition;
	protected float _requestedFI;
	private boolean _isQueued;
	protected int _parentNum;

	//Super-memo parameters
	protected float _aFactor;
	protected float _uFactor;
	protected float _estimatedFI;
	protected float _expectedFI;
	protected float _normalizedGrade;
	protected float _repetitionsCategory;
	
	protected MemoItem(int courseId){
		_courseId = courseId;
	}
	
	/**
	 * Unknown or null-free but unmatched types default to the repeatable exercise.
	 */
	public static MemoItem produce(ItemType type, int courseId){
		switch (type) {
		case EXERCISE_ONCE:
			return new MemoItemExerOnce(courseId);
		
		case PRESENTATION:
			return new MemoItemPresentation(courseId);
		
		case EXAM_DEFINITION:
			return new MemoItemExamDefinition(courseId);
		
		case EXAM_GROUP:
			return new MemoItemExamGroup(courseId);
		
		case EXAM_TEST:
			return new MemoItemExamTest(courseId);
			
		case EXAM_PRESENTATION:
			return new MemoItemExamPresentation(courseId);
		
		case EXERCISE_REPEATIBLE:	
		default:
			return new MemoItemExerRepeatible(courseId);
		}
	}

	/** Resets item to untouched state. */
	public void reset(){
		_status = ItemStatus.UNTOUCHED;
		_lastRepetition = _today;
	}

	/**
	 * Assess item as currently repeated.
	 * @param learnData
	 * @param grade
	 */
	public void assessItemRepetition(ILearnData learnData, byte grade){
		// Removes the item at learnData.memoItem(), which is assumed to be this item.
		learnData.memoCourse().repsRemove(learnData.memoItem().pageNum());
		_status = ItemStatus.MEMORIZED;
		_lastRepetition = _today;
	}

	/**
	 * Assess item as newly learned.
	 * @param learnData
	 * @param grade
	 */
	public void assessItemNew(ILearnData learnData, byte grade){
		learnData.memoCourse().newRemove(learnData.memoItem().pageNum());
		_status = ItemStatus.MEMORIZED;
		_lastRepetition = _today;
	}

	/**
	 * Assess item as presented in final drill queue.
	 * @param learnData
	 * @param grade
	 */
	public void assessItemDrill(ILearnData learnData, byte grade){
		learnData.memoCourse().drillsRemove(learnData.memoItem().pageNum());
		_status = ItemStatus.MEMORIZED;
		_lastRepetition = _today;
	}
	
	/** Saves item's data to the database. */
	public void save(){
		// Column order must match the addParam calls below exactly, because parameters are
		// positional.
		SQLiteParams sql = SQLite.getInstance().prepare("UPDATE Items INDEXED BY i6 " +
						"SET " +
						"Type 					= ?, " +
						"Disabled				= ?, " + 
						"Status					= ?, " +
						"LastRepetition			= ?, " +
						"NextRepetition			= ?, " + 
						"AFactor				= ?, " +
						"EstimatedFI			= ?, " +
						"ExpectedFI				= ?, " +
						"FirstGrade				= ?, " +
						"Flags					= ?, " + 
						"Grades					= ?, " + 
						"Lapses					= ?, " + 
						"NewInterval			= ?, " + 
						"NormalizedGrade		= ?, " + 
						"Repetitions			= ?, " + 
						"RepetitionsCategory	= ?, " + 
						"UFactor				= ?, " + 
						"UsedInterval			= ? " +
						"WHERE CourseId = ? AND PageNum = ?");
		
		sql.addParam(_type);
		sql.addParam(_disabled);
		sql.addParam(_status);
		sql.addParam(_lastRepetition);
		// NextRepetition is derived, not stored in a field: lastRepetition 100 with newInterval 7
		// stores 107.
		sql.addParam(_lastRepetition + _newInterval);
		sql.addParam(_aFactor);
		sql.addParam(_estimatedFI);
		sql.addParam(_expectedFI);
		// Byte fields are widened to short for binding; negative bytes stay negative.
		sql.addParam((short)_firstGrade);
		sql.addParam(_flags);
		sql.addParam(_grades);
		sql.addParam((short)_lapses);
		sql.addParam(_newInterval);
		sql.addParam(_normalizedGrade);
		sql.addParam((short)_repetitions);
		// The float category is truncated to short, so fractional values are lost on save.
		sql.addParam((short)_repetitionsCategory);
		sql.addParam(_uFactor);
		sql.addParam(_usedInterval);
		// The WHERE parameters come last, matching the two placeholders after SET.
		sql.addParam(_courseId);
		sql.addParam(_pageNum);
		
		sql.execute();
	}

	/** Saves item's data in separate thread in async mode. */
	public void saveAsync(){
		// Fire-and-forget: there is no synchronization, so fields changed while this runs may be
		// saved partly old and partly new.
		Thread th = new Thread(new Runnable() {
			public void run() {
				save();
			}
		});
		
		th.start();
	}

	/** Returns set of buttons expected to be present on question stage. */
	public abstract LearnManager.BUTTON_CONFIG getButtonsQuestion(Stage stage);

	/** Loads item from database cursor and closes the cursor. */
	public void loadFromReader(Cursor reader){
		// Column indexes 0 to 19 are fixed; the query feeding this cursor must select columns in
		// exactly this order.
		_pageNum = reader.getInt(0);
		_type = ItemType.fromInt(reader.getInt(1));
		_disabled = reader.getInt(2) > 0;
		_status = ItemStatus.fromInt(reader.getInt(3));
		_lastRepetition = reader.getInt(4);
		_aFactor = reader.getFloat(5);
		_estimatedFI  = reader.getFloat(6);
		_expectedFI  = reader.getFloat(7);
		// Narrowing casts keep only the low 8 bits; values outside the byte range wrap.
		_firstGrade = (byte) reader.getShort(8);
		_flags = reader.getShort(9);
		_grades = reader.getInt(10);
		_lapses = (byte) reader.getShort(11);
		_newInterval = reader.getInt(12);
		// The loaded interval is remembered so later code can compare it with a recomputed one.
		_oldInterval = _newInterval;
		_normalizedGrade  = reader.getFloat(13);
		_repetitions = (byte) reader.getShort(14);
		_repetitionsCategory = (short) reader.getFloat(15);
		_uFactor  = reader.getFloat(16);
		_usedInterval = reader.getInt(17);
		_isQueued = reader.getInt(18) > 0;
		_parentNum = reader.getInt(19);
		// This method takes ownership of the cursor and closes it, so callers must not reuse it.
		reader.close();
	}
}
