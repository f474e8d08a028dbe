package seekbar;

// One coloured part of the BMI bar.
public class BmiSegment {
    // Width in percent of the whole bar.
    public float progress;
    // Colour resource id.
    public int color;
}
