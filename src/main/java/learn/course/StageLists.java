/*
 * Keeps three lists of integer item values (repetitions, new items and drills) and counts the
 * values added and removed since the last clearAll. The add methods skip values already in the
 * list, and the remove methods remove by value and count only real removals. The no-argument
 * getters return the live lists, so changes made through them bypass both the duplicate checks and
 * the counters.
 */
package learn.course;

import data.Txt;

import java.util.ArrayList;
import java.util.Collections;

public  class StageLists
  {

    private final ArrayList<Integer> _reps = new ArrayList<Integer>();
    private final ArrayList<Integer> _new = new ArrayList<Integer>();
    private final ArrayList<Integer> _drills = new ArrayList<Integer>();

    private int _preparedItems;  //counts items added to the repetition, new and drill lists
    private int _doneItems;      //counts items removed from the lists
    public  int todayItemsDone;
    public  int today;

    public int newItemsDaily = 10;

    public int lastPageNum;

    protected int _id;  //course id, only used as a tag in duplicate log messages

    public void clearAll()
      {
        _reps.clear();
        _new.clear();
        _drills.clear();

        // Only the two private counters are reset. todayItemsDone, today, newItemsDaily and
        // lastPageNum keep their values.
        _doneItems = 0;
        _preparedItems = 0;
      }

    public int repsCount()  {return _reps.size();}
    public int newCount()   {return _new.size();}
    public int drillsCount(){return _drills.size();}
    public int totalCount()  {return _reps.size() + _new.size()+ _drills.size();}

    public int preparedItems() {return _preparedItems;}
    public int doneItems() {return _doneItems;}

    public void  repsAdd(int i)
      {
        //ensure no dublicate
        if(!_reps.contains((Integer)i))
          {
            _reps.add((Integer)i);
            _preparedItems++;
          }
        else Txt.log("StageList", String.format("Duplicate repetition %d (course: %d)", i, _id));
      }

    public void  repsRemove(int i)
      {
        // indexOf takes an Object, so this finds the item value, not a position.
        int k = _reps.indexOf(i);
        // If the value is absent, nothing changes and _doneItems is not increased.
        if(k >= 0)
          {
            // k is an int, so this remove works by position and takes out exactly the entry found
            // above.
            _reps.remove(k);
            _doneItems++;
          }
      }

    public int  repsGet(int i)
      {
        // Here i is a position, not an item value, and an out-of-range position throws
        // IndexOutOfBoundsException.
        return _reps.get(i);
      }

    public ArrayList<Integer> repsGet()
      {
        return _reps;
      }

    public void  newAdd(int i)
      {
        // Unlike the other two lists, a duplicate new item is skipped without a log message.
        if(!_new.contains((Integer)i))
          {
            _new.add((Integer)i);
            _preparedItems++;
          }
      }

    public void  newRemove(int i)
      {
        int k = _new.indexOf(i);
        if(k >= 0)
          {
            _new.remove(k);
            _doneItems++;
          }
      }

    public int  newGet(int i)
      {
        return _new.get(i);
      }

    public ArrayList<Integer> newGet()
      {
        return _new;
      }

    private static Integer __preparedItems; // static field

    public void  drillsAdd(int i)
      {
        if(!_drills.contains((Integer)i))
          {
            _drills.add((Integer)i);
            _preparedItems++;
          }
        else Txt.log("StageList", String.format("Duplicate final drill %d (course: %d)", i, _id));
      }

    public void  drillsRemove(int i)
      {
        int k = _drills.indexOf(i);
        if(k >= 0)
          {
            _drills.remove(k);
            _doneItems++;
          }
      }

    public int  drillsGet(int i)
      {
        return _drills.get(i);
      }

    public ArrayList<Integer> drillsGet()
      {
        return _drills;
      }

    public void drillsShuffle()
      {
        // Reorders the list in place, so positions read through drillsGet(int) before the shuffle
        // no longer point at the same items.
        Collections.shuffle(_drills);
      }

    public StageLists()
      {

      }

  }
