/*
 * Learning stages, each with a fixed integer code for storage through IToInt; fromInt maps a code
 * back and returns START for any unknown code.
 */
package learn;

import data.database.IToInt;

/**
 * Etapy nauki
 */
public enum Stage implements IToInt {
    START(0),
    REPETITIONS(1),
    NEW_MATERIAL(2),
    DRILLS(3),
    EXAM(4),
    BROWSE(5),
    FINISH(6);
    
    private int num;
    
    Stage(int num) {
        this.num = num;
    }
    
    @Override
    public int toInt() {
        return num;
    }
    
    public static Stage fromInt(int val) {
        for (Stage s : Stage.values()) {
            if (s.num == val) {
                return s;
            }
        }
        
        return START;        
    }
}
