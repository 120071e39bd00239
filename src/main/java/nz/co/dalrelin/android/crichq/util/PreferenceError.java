/*
 * A preference row that can flag an error on its title using TextView.setError. It keeps the row
 * view from its last bind so that setError can find the title later.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public class PreferenceError extends Preference {
    /**
     * Null until the first onBindView; setError depends on it being set.
     */
    private View view;

    public PreferenceError(@NotNull Context context,
               @NotNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreferenceError(@NotNull Context context,
               @NotNull AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceError(@NotNull Context context) {
        super(context);
    }

    @Override 
    protected void onBindView(@NotNull View view) {
            super.onBindView(view);
            this.view = view;
    }
    
    /**
     * Call only after the row has been bound, otherwise view is null. The title gets full-width,
     * wrap-height RelativeLayout params before the error is set.
     */
    public void setError(String string) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        textView.setLayoutParams(layoutParams);
        textView.setError(string);
    }
	
}
