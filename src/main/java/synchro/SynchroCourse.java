/*
 * Mutable record of one course during synchronization, identified by the guid that the only
 * constructor sets. Every other field keeps its Java default of 0, false or null until code
 * outside the class assigns it.
 */
package synchro;

import java.util.Date;

public class SynchroCourse {

    public int                 id;
    public String              guid;
    public String              title;
    public String              description;
    public String              author;
    public String              iconPath;
    public int                 version;
    public Date                created;
    public boolean             paid;
    public boolean             privateFlag;
    public boolean             avail;
    public int                 lastSynchroDate;
    public boolean             notForSynchro;
    public boolean             createRequired;
    public boolean             selectedForSynchro;
    public int                 errorCode;
    public boolean             alreadyExist;

    public SynchroCourse(String guid){
        this.guid = guid;
    }

}
