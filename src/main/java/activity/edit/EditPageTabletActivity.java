package activity.edit;

/**
 * The two-pane editor: EditPageListFragment in eoc_frag1 beside the page pager, whose search
 * results (searchList) the list reads. Nothing in this version starts it.
 */
public class EditPageTabletActivity extends EditPageActivity {
}
