/*
 * Gives subclasses helpers that find a row by id and then change its texts, clear button, error
 * and enabled state. Every helper looks the child views up again on each call, so nothing is
 * cached.
 */
package nz.co.dalrelin.android.crichq.util;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A screen of rows that look like preferences. Each row is a LinearLayout in the content view
 * holding a main text (textView_main), a sub text (textView_sub) and a clear button
 * (imageButton_clear, a direct child of the row, hidden until set visible). Clicks are wired in the
 * layout with android:onClick, so this class registers no listeners.
 */
public abstract class FakePreferencesActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Finds the row and shows the title as its main text. Called again, it puts the row back to
     * that title. The content view must already be set.
     */
    @NotNull
    protected LinearLayout setupItem(@IdRes int itemLayoutId, @StringRes int titleResId) {
        // The view under the id must be a LinearLayout, or the cast throws ClassCastException. A
        // missing id gives null, and the next line then throws NullPointerException.
        LinearLayout item = (LinearLayout) findViewById(itemLayoutId);
        getMainTextView(item).setText(titleResId);
        return item;
    }

    protected void setMainText(@NotNull LinearLayout item, String text) {
        getMainTextView(item).setText(text);
    }

    /**
     * An empty text clears the sub text.
     */
    protected void setSubText(@NotNull LinearLayout item, String text) {
        // Looked up inside this row, so only its own sub text changes even though all rows share
        // the id.
        TextView sub = (TextView) item.findViewById(R.id.textView_sub);
        sub.setText(text);
    }

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    protected void setClearButton(@NotNull LinearLayout item, int visibility) {
        // Only this row's button changes; other rows with the same id are left as they are.
        item.findViewById(R.id.imageButton_clear).setVisibility(visibility);
    }

    /**
     * Makes the row and everything in it clickable again.
     */
    protected void enableItem(@NotNull LinearLayout item) {
        setEnabledWithChildren(item, true);
    }

    /**
     * A disabled row and everything in it take no clicks and show as disabled.
     */
    protected void disableItem(@NotNull LinearLayout item) {
        setEnabledWithChildren(item, false);
    }

    /**
     * Shows the error on the row's main text; null removes it.
     */
    protected void setError(@NotNull LinearLayout item, @Nullable String error) {
        getMainTextView(item).setError(error);
    }

    @NotNull
    private TextView getMainTextView(@NotNull LinearLayout item) {
        // All main-text helpers go through this one lookup, so they always use the same id.
        return (TextView) item.findViewById(R.id.textView_main);
    }

    /**
     * Walks the tree depth first, because setEnabled on a ViewGroup does not pass down to its
     * children. For example, disabling a row also disables its text views and clear button.
     */
    private static void setEnabledWithChildren(@NotNull View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setEnabledWithChildren(viewGroup.getChildAt(i), enabled);
            }
        }
    }
}
