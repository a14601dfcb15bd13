package app.core;

public class DensityUtil2 {

    public static int dpToPx(float dp) {
        return MediaUtils.dpToPx(AppContext.getContext(), dp);
    }
}
