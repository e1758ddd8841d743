/*
 * Presents each course as exactly one synthetic tree instead of reading stored trees. Both
 * getLocal and getSynchronizables build that tree from the course guid that CoursesDao resolves
 * from the context's course id. The tree's guid is the hex MD5 of the course guid, so it stays the
 * same across calls for one course, while its modified time is the moment of the call. Add and
 * update are empty.
 */
package pl.elnefen.migration.synchronization.model.dao;

import android.util.Log;

import data.course.CoursesDao;
import data.items.TreeEntity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.TreeDao;
import net.elnefen.common.synchronization.model.SynchronizableTree;

public class TreeDaoSynch implements TreeDao {

    @Override
    public void add(SynchronizableTree synchronizableTree, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableTree getLocal(SynchronizableTree synchronizableTree, SynchronizationContext synchronizationContext) {
        String guid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // The incoming tree is never read; the result depends only on the context's course.
        return createTree(guid);
    }

    private SynchronizableTree createTree(String guid) {
        SynchronizableTree result = new TreeEntity();
        result.setGuid(md5(guid));
        result.setNumber(1);
        result.setName("default");
        result.setDefault(true);
        result.setType("regular");
        result.setModified(new Date());
        return result;
    }

    @Override
    public List<SynchronizableTree> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        Log.d("snx2", "TreeDaoSynch  getSynchronizables ");
        List<SynchronizableTree> result = new ArrayList<>();
        String guid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // Returns a list with exactly one element; the modified date is ignored.
        result.add(createTree(guid));
        return result;
    }

    private String md5(String input) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a non-ASCII guid is hashed from bytes
            // that depend on that setting.
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and the initial value of md5 is
            // returned unchanged as the tree guid.
            e.printStackTrace();
        }
        return md5;
    }

    @Override
    public void update(SynchronizableTree synchronizableTree, SynchronizationContext synchronizationContext) {

    }
}
