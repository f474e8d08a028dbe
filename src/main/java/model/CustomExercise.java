package model;

/**
 * A custom workout; exerciseIds is a JSON array of exercise ids, e.g. "[3,1]".
 */
public class CustomExercise {
    public String title;
    public String exerciseIds;
}
