package activity.edit;

import activity.helpers.UIHelper;

// Compile-only placeholder (issue "Start"): the course editor issue writes this screen.
public class EditPageListActivity extends UIHelper {
	public String SearchString;
}
