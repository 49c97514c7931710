package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.component.CompareItemSession;
import com.lorritor.component.OCRComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.ui.SuperActivity;

/** The ID-card presenter: front with portrait, back, then the confirm step if the component asks. */
public class IdCardPresenter extends OcrPresenter {

    /**
     * The screen contract plus the model-config answer.
     */
    public interface View extends OcrPresenter.View {
        /** The service's focus threshold for this device model ("score"; 0 for none). */
        void onModelConfig(BaseResponse response);
    }

    /**
     * May be null; complete then skips the confirm step.
     */
    private final OCRComponent component;

    public IdCardPresenter(View view, SuperActivity host, OCRComponent component) {
        super(view, host, "idcard", AuthBuilder.OPTION_OCR);
        this.component = component;
    }

    @Override
    String[] manualKeys() {
        return new String[]{"id_name", "id_number"};
    }

    /** The portrait becomes this session's PHOTO_IDENTIFICATION. */
    @Override
    void onFrontRead(byte[] card, byte[] portrait) {
        // Runs only after a successful front. The bytes may be null when no portrait was sent.
        CompareItemSession.putPhoto(CompareItemSession.SessionType.PHOTO_IDENTIFICATION, portrait);
    }

    /**
     * The only route for the model-config answer; requestConfig has already checked that view is
     * not null, and view is always this class's View.
     */
    @Override
    void onModelConfig(BaseResponse response) {
        ((View) view).onModelConfig(response);
    }

    /** Sends the front and its portrait. */
    public void uploadFront(Bitmap front, Bitmap portrait) {
        upload(true, front, portrait);
    }

    /** Sends the back. */
    public void uploadBack(Bitmap back) {
        upload(false, back, null);
    }

    /** Asks for the focus threshold of this model. */
    public void requestModelConfig() {
        // model true sends the answer to onModelConfig instead of onConfigBack.
        requestConfig(PATH_MODEL_CONFIG, true);
    }

    /** The card as read so far, for entering it by hand. */
    public String manualInput() {
        return manual();
    }

    /** How many times the back failed. */
    public int backFailureCount() {
        return getBackFailures();
    }

    /** Both sides read: the confirm step, or the result at once. */
    public void complete() {
        if (component != null && component.isShowConfirm()) {
            // The JSON passed on already has "success" set to "true"; the confirm step, not this
            // method, ends the step.
            host.showConfirm(resultJson(), component.isMosaicIdName(), component.isMosaicIdNumber());
        } else {
            finish();
        }
    }

    public void destroy() {
        release();
    }
}
