/*
 * Shows an addiction's progress card in a bottom sheet and shares a PNG of that card when its
 * button is clicked. newInstance (and the Factory, which only delegates to it) stores the
 * Addiction in the arguments under "addictionItem". onCreateView reads it back and feeds it to the
 * card. onClick draws the card to a cache file through saveImage, wraps that file in a content URI
 * from the app's FileProvider, opens a share chooser and dismisses the sheet. A failed write
 * becomes an IllegalStateException.
 */
package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvelio.quitzilla.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.addiction.Addiction;
import app.ui.binding.BottomSheetShareProgressBinding;

/**
 * Bottom sheet with the addiction's progress card; its button shares an image of the card.
 */
public class ShareDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * One shared Factory; its create gives the same result as newInstance.
     */
    public static final Factory factory = new Factory();

    public static class Factory {
        public ShareDialog create(Addiction addiction) {
            return newInstance(addiction);
        }
    }

    /**
     * Set in onCreateView. onClick takes the card from it, so a click relies on the view having
     * been created.
     */
    private BottomSheetShareProgressBinding binding;

    public static ShareDialog newInstance(Addiction addiction) {
        ShareDialog dialog = new ShareDialog();
        Bundle args = new Bundle();
        // Kept as a Parcelable in the arguments, so it is still there when the fragment is
        // recreated. The key must match the one read in onCreateView.
        args.putParcelable("addictionItem", addiction);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetShareProgressBinding.inflate(inflater, container, false);
        Addiction addiction = requireArguments().getParcelable("addictionItem");
        binding.shareProgressView.setData(addiction);
        binding.shareProgressButton.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        Context context = requireContext();
        try {
            // The authority is the package name plus ".fileprovider" and must match the provider
            // the app declares. The file lies in the cache's "shared" folder, which that provider
            // has to expose.
            Uri image = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    saveImage(context, binding.shareProgressView));
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, image)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.label_share_via)));
            dismiss();
        } catch (IOException e) {
            throw new IllegalStateException("The progress image can't be written", e);
        }
    }

    /** Draws the card (measured first if it was never laid out) into a PNG in the cache. */
    private static File saveImage(Context context, View card) throws IOException {
        // A card that was never laid out has zero size. It is measured at the full screen width
        // with unbounded height, then laid out at its measured size, so it can still be drawn.
        if (card.getWidth() == 0 || card.getHeight() == 0) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        }
        // Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(card.getWidth(), 1), Math.max(card.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        File dir = new File(context.getCacheDir(), "shared");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("No cache folder " + dir);
        // The file name is the same on every call, so each share overwrites the previous image
        // instead of adding to the cache.
        File file = new File(dir, "progress.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
