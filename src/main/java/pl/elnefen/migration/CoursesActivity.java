/*
 * Lists courses for the user to pick and launches synchronization of the picked ones. onCreate
 * reads the user and session ids from the intent and loads all courses, then
 * AvailableCoursesGetter fetches availability; only when onResult arrives is the list shown and
 * the synchronize button wired. Each checkbox change from the adapter rebuilds three parallel
 * lists, which the button sends to SynchronizeActivity along with the ids.
 */
package pl.elnefen.migration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import data.course.CoursesDao;
import data.model.CourseBasicEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.elnefen.R;

public class CoursesActivity extends AppCompatActivity implements CoursesAdapter.Callback, AvailableCoursesGetter.Callback {

    private List<CourseBasicEntity> allCourses;
    private RecyclerView recyclerView;
    private CoursesAdapter coursesAdapter;
    List<String> checkedGuids = new ArrayList<>();
    private List<String> publicComGuidsToSync = new ArrayList<>();
    private List<String> privateComGuidsToSync = new ArrayList<>();
    private int userId;
    String sessionId;
    private Map<String, CourseBasicEntity> mapOfCourses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        // Defaults to 0 when the extra is absent.
        userId = getIntent().getIntExtra("USER_ID_EXTRA", 0);
        sessionId = getIntent().getStringExtra("SESSION_ID_EXTRA");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        CoursesDao coursesDao = new CoursesDao();
        allCourses = coursesDao.getAllCoursesWithBasicInfo();

        new AvailableCoursesGetter(sessionId, allCourses, this);
    }

    /**
     * Rebuilds the lists from scratch on every change; items holds local guids that are keys of
     * mapOfCourses, which exists by then because the adapter is only created in onResult.
     */
    @Override
    public void updateData(List<String> items) {
        checkedGuids.clear();
        privateComGuidsToSync.clear();
        publicComGuidsToSync.clear();
        for (String checkedGuid : items) {
            CourseBasicEntity basic = mapOfCourses.get(checkedGuid);
            // Each checked course adds one entry to all three lists, with "" in the slot of the
            // other kind, so index i refers to the same course in each.
            checkedGuids.add(basic.getGuid());
            if (basic.isPrivate()) {
                privateComGuidsToSync.add(basic.getGuidCom());
                publicComGuidsToSync.add("");
            } else {
                publicComGuidsToSync.add(basic.getGuidCom());
                privateComGuidsToSync.add("");
            }
        }
    }

    @Override
    public void onResult(List<CourseBasicEntity> result) {
        // Keyed by local guid, so a private course sharing a guid with a fetched one replaces it;
        // HashMap gives no fixed display order.
        mapOfCourses = new HashMap<>();
        for (CourseBasicEntity entity: result) {
            mapOfCourses.put(entity.getGuid(), entity);
        }
        CoursesDao coursesDao = new CoursesDao();
        List<CourseBasicEntity> privateCourses = coursesDao.getPrivateCoursesWithBasicInfo();
        for (CourseBasicEntity entity: privateCourses) {
            mapOfCourses.put(entity.getGuid(), entity);
        }
        coursesAdapter = new CoursesAdapter(CoursesActivity.this, new ArrayList<>(mapOfCourses.values()));
        recyclerView.setAdapter(coursesAdapter);

        Button btn = (Button) findViewById(R.id.btnSynchronize);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CoursesActivity.this, SynchronizeActivity.class);
                // Nothing starts until at least one course is checked.
                if (checkedGuids != null && publicComGuidsToSync != null && !checkedGuids.isEmpty()) {
                    // For a non-empty list toArray returns an array of exactly the list's size, so
                    // the three arrays stay index-aligned.
                    String[] guidsToSync = checkedGuids.toArray(new String[1]);
                    intent.putExtra("GUIDS_EXTRA", guidsToSync);
                    String[] comGuidsToSync = publicComGuidsToSync.toArray(new String[1]);
                    intent.putExtra("COM_GUIDS_EXTRA", comGuidsToSync);
                    String[] guidsComPriv = privateComGuidsToSync.toArray(new String[1]);
                    intent.putExtra("PRIVATE_GUIDS_EXTRA", guidsComPriv);
                    intent.putExtra("USER_ID_EXTRA", userId);
                    intent.putExtra("SESSION_ID_EXTRA", sessionId);
                    startActivity(intent);
                }
            }
        });
    }
}
