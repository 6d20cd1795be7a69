package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvelio.quitzilla.R;

/**
 * Builds a hint card from a layout holding tv_text and tv_gotIt: the card takes the colour, the
 * text shows the hint and a tap on "got it" goes to the click listener. The set* and with* names
 * are one builder.
 */
public class HintCardBuilder {

    private final Context context;
    private int layout = R.layout.hint_card_template;
    private int color;
    private int text;
    private View.OnClickListener listener;

    public HintCardBuilder(Context context) {
        this.context = context;
    }

    public HintCardBuilder withLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public HintCardBuilder withColor(int color) {
        this.color = color;
        return this;
    }

    public HintCardBuilder withText(int text) {
        this.text = text;
        return this;
    }

    public HintCardBuilder withClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public HintCardBuilder setLayout(int layout) {
        return withLayout(layout);
    }

    public HintCardBuilder setColor(int color) {
        return withColor(color);
    }

    public HintCardBuilder setTint(int color) {
        return withColor(color);
    }

    public HintCardBuilder setText(int text) {
        return withText(text);
    }

    public HintCardBuilder setListener(View.OnClickListener listener) {
        return withClickListener(listener);
    }

    public HintCardBuilder setOnClickListener(View.OnClickListener listener) {
        return withClickListener(listener);
    }

    public View build() {
        View card = LayoutInflater.from(context).inflate(layout, null, false);
        card.setBackgroundColor(color);
        ((TextView) card.findViewById(R.id.tv_text)).setText(text);
        card.findViewById(R.id.tv_gotIt).setOnClickListener(listener);
        return card;
    }
}
