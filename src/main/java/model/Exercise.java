package model;

/**
 * An exercise; duration is only set when read as a step of a custom workout.
 */
public class Exercise {
    public String name;
    public String description;
    public String image;
    public String type;
    public String duration;
}
