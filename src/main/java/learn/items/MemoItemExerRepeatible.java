/*
 * Repeatable exercise item whose scheduling runs through the course's SMEngine. Each grade is
 * pushed into a history of five four-bit grades, the engine is run on the item, and the grade then
 * decides between MEMORIZED and the final-drill queue. Two bits in _flags record whether the item
 * was known on its first take or was taught through repetition. The taught bit is derived from the
 * average of the stored grades after each repetition.
 */
package learn.items;

import data.course.items.ItemType;

import learn.ILearnData;
import learn.LearnManager.BUTTON_CONFIG;
import learn.Stage;
import learn.course.MemoCourse;
import learn.course.SMEngine;

public class MemoItemExerRepeatible extends MemoItem {
	
	/**
	 * Bit masks within _flags; known-earlier and taught are separate bits, so each can be set or
	 * cleared without touching the other.
	 */
	public final short FLAGS_NONE = 0;
	public final short FLAGS_KNOWN_EARLIER = 1;
	public final short FLAGS_TAUGHT = 2;
	
	/** Time in days before next item repetition as computed by super-memo algorithm. Cache value. */
	public int newInterval(){ return _newInterval;	}
	public void newInterval(int value){ _newInterval = value; }

	/** Time in days, which passed between current and previous repetition. */
	public int usedInterval(){ return _usedInterval; }
	public void usedInterval(int value){ _usedInterval = value; }

	public int oldInterval(){ return _oldInterval; }
	public void oldInterval(int value){ _oldInterval = value; }

	public int repetitions(){
		return _repetitions;
	}

	public void repetitions(int value){
		_repetitions = (byte)value;
	}

	public int lapses(){
		return _lapses;
	}

	public void lapses(int value){
		_lapses = (byte) value;
	}

	public int firstGrade(){
		return _firstGrade;
	}

	public void firstGrade(int value){
		_firstGrade = (byte) value;
	}

	/** A-Factor, property of super-memo algorithm. */
	public float aFactor(){	return _aFactor; }
	public void aFactor(float value){
		_aFactor = value;
	}

	/** U-Factor, property of super-memo algorithm. */
	public float uFactor(){	return _uFactor; }
	public void uFactor(float value){ _uFactor = value;	}
	
	/** Estimated forgetting index of item. Property of super-memo algorithm. */
	public float estimatedFI(){	return _estimatedFI; }
	public void estimatedFI(float value){ _estimatedFI = value; }

	/** Expected forgetting index. Property of super-memo algorithm. */
	public float expectedFI(){ return _expectedFI; }
	public void expectedFI(float value){ _expectedFI = value; }
	
	public float normalizedGrade(){ return _normalizedGrade; }
	public void normalizedGrade(float value){ _normalizedGrade = value; }
	
	public float repetitionsCategory(){ return _repetitionsCategory; }
	public void repetitionsCategory(float value){ _repetitionsCategory = value; }
	
	/**
	 * The most recent grade is the low nibble of _grades, so it ranges from 0 to 15.
	 */
	public int grade(){
		return (byte) (_grades & 0x0F);
	}
	
	/**
	 * Shifts the history one nibble left, masks off all but the four previous grades and stores
	 * the low four bits of value; for example, 0x12345 with grade 6 becomes 0x23456, and the
	 * oldest grade, 1, is dropped.
	 */
	public void grade(int value){
		_grades <<= 4;
		_grades &= 0xFFFF0;
		_grades |= value & 0x0F;
	}

	public int grades() {
		return _grades;
	}
	
	public void grades(int value) {
		_grades = value;
	}
	
	/** Average of the last five grades. */
	public float avgGrade(){
		// Each of the five nibbles is one grade, and zeros left after reset count too: 0x23456
		// gives (2+3+4+5+6)/5 = 4.0, while a single grade of 5 after reset gives 1.0.
		float sum = 0;
		
		sum += (_grades & 0xF0000) >> 16;
		sum += (_grades & 0xF000) >> 12;
		sum += (_grades & 0xF00) >> 8;
		sum += (_grades & 0xF0) >> 4;
		sum += _grades & 0xF;
		
		return sum / 5f;
	}
	
	public boolean flagKnownEarlier(){
		return (_flags & FLAGS_KNOWN_EARLIER) > 0;
	}
	
	public void flagKnownEarlier(boolean value){
		if (value)
			_flags |= FLAGS_KNOWN_EARLIER;
		else
			_flags &= ~FLAGS_KNOWN_EARLIER;
	}
	
	public boolean flagTaught(){
		return (_flags & FLAGS_TAUGHT) > 0;
	}
	
	public void flagTaught(boolean value){
		if (value)
			_flags |= FLAGS_TAUGHT;
		else
			_flags &= ~FLAGS_TAUGHT;
	}
	
	public MemoItemExerRepeatible(int courseId) {
		super(courseId);
		_type = ItemType.EXERCISE_REPEATIBLE;
	}
	
	/** Creates copy of MemoItemExerRepeatible instance. */
	public MemoItemExerRepeatible(MemoItemExerRepeatible prototype){
		// Copies the listed fields from prototype into a new instance built for the same course.
		super(prototype._courseId);
		_pageNum = prototype._pageNum;
		_type = prototype._type;
		_status = prototype._status;
		_disabled = prototype._disabled;
		_newInterval = prototype._newInterval;
		_usedInterval = prototype._usedInterval;
		_requestedFI = prototype._requestedFI;
		_firstGrade = prototype._firstGrade;
		_repetitions = prototype._repetitions;
		_lapses = prototype._lapses;
		_grades = prototype._grades;
		_lastRepetition = prototype._lastRepetition;
		_aFactor = prototype._aFactor;
		_uFactor = prototype._uFactor;
		_estimatedFI = prototype._estimatedFI;
		_expectedFI = prototype._expectedFI;
		_normalizedGrade = prototype._normalizedGrade;
		_repetitionsCategory = prototype._repetitionsCategory;
		_today = prototype._today;
	}
	
	@Override
	public void reset(){
		// The base reset marks the item UNTOUCHED and sets the last repetition to today; grades
		// are cleared before the item is handed to SMEngine.InitializeItem.
		super.reset();
		_grades = 0;
		SMEngine.InitializeItem(this);
	}

	@Override
	public BUTTON_CONFIG getButtonsQuestion(Stage stage) {
		return stage == Stage.BROWSE ? BUTTON_CONFIG.BROWSE_PREV_NEXT : BUTTON_CONFIG.QUESTION_ANSWER;
	}
	
	@Override
	public void assessItemRepetition(ILearnData learnData, byte gr) {
		MemoCourse mc = learnData.memoCourse();
		SMEngine sm = mc.engine();
		
		// The item leaves the repetitions queue first; then the engine is bound to this item and
		// the grade is pushed before the engine's three steps run in this order.
		mc.repsRemove(learnData.memoItem().pageNum());

		sm.setItem(this);
		this.grade(gr);
		sm.InitializeOptRec();
		sm.ComputeNewInterval();
		sm.CommitOptRec();
		
		// A grade below 4 sends the item to the final-drill queue and clears known-earlier.
		if (grade() >= 4){
			_status = ItemStatus.MEMORIZED;
		} else {
			_status = ItemStatus.FINAL_DRILL;
			this.flagKnownEarlier(false);
			mc.drillsAdd(learnData.memoItem().pageNum());
		}	
		
		// Taught is set only when the five-grade average reaches 4 and the item was not known
		// earlier; a lower average clears it. Because a failure clears known-earlier first, a
		// history of 5,5,5,5,3 (average 4.6) still sets taught.
		if (avgGrade() >= 4){
			if (!flagKnownEarlier() && !flagTaught())
				flagTaught(true);
		} else {
			flagTaught(false);
		}
		
		learnData.showInfo(this);
	}
	
	@Override
	public void assessItemNew(ILearnData learnData, byte gr) {
		MemoCourse memoCourse = learnData.memoCourse();
		SMEngine engine = memoCourse.engine();
		
		memoCourse.newRemove(learnData.memoItem().pageNum());

		engine.setItem(this);
		this.grade(gr);
		engine.InitializeOptRec();
		engine.ComputeNewInterval();
		engine.CommitOptRec();
		
		/* Item is flagged as known earlier if it was memorized on first take. */
		if (grade() >= 4) {
			_status = ItemStatus.MEMORIZED;
			this.flagKnownEarlier(true);
			this.flagTaught(false);
		} else {
			// A failed first take goes to final drill with known-earlier cleared; taught is left
			// as it was on this path.
			_status = ItemStatus.FINAL_DRILL;
			this.flagKnownEarlier(false);
			memoCourse.drillsAdd(learnData.memoItem().pageNum());
		}
		
		learnData.showInfo(this);
	}

	@Override
	public void assessItemDrill(ILearnData learnData, byte grade) {
		// A grade of 4 or more removes the item from the drill queue and marks it memorized; a
		// lower grade only advances the stage index, and the item stays queued.
		if (grade >= 4){
			learnData.memoCourse().drillsRemove(learnData.memoItem().pageNum());
			_status = ItemStatus.MEMORIZED;
		} else {
			learnData.nextStageIndex();
		}
	}
}
