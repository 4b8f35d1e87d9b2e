/* Stand-in for the host platform: the list page the runner hands to code that takes an IListView (a RecordingFormView). */
package standin;

public class RecordingListView extends RecordingFormView {
}
