/*
 * Turns the Search key on the soft keyboard into a search call. A host that implements Searchable
 * registers itself through setParentActivity, and the current text of the field is passed to its
 * search method.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public class SearchView extends EditText {
    private Searchable parentActivity;

    /**
     * This two-argument constructor is the one Android uses when it inflates the view from a
     * layout.
     */
    public SearchView(@NotNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The editor listener is installed only here, so until this is called the Search action is not
     * intercepted.
     */
    public void setParentActivity(Searchable parentActivity) {
        this.parentActivity = parentActivity;
        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Any other action returns false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchView.this.parentActivity.search(SearchView.this.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });
    }
}
