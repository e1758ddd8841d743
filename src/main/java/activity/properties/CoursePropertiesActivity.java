package activity.properties;

import activity.helpers.UIHelper;

// Compile-only placeholder (issue "Start"): the course properties issue writes this screen.
public class CoursePropertiesActivity extends UIHelper {
}
