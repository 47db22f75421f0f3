/*
 * Acts as a small value object held by DriveOptions: copy builds a new instance with the same four
 * numbers, and clone just returns that copy. equals and hashCode use exactly the four level
 * fields, so two instances with the same numbers are interchangeable as map keys and in
 * DriveOptions comparisons.
 */
package com.amap.sctx.driver;

/**
 * Four level weights, each defaulting to 100, read as the left, right, top and bottom margins. The setters apply no range checks.
 */
public final class DriveWeights implements Cloneable {
    private int levelOneWeight = 100;
    private int levelTwoWeight = 100;
    private int levelThreeWeight = 100;
    private int levelFourWeight = 100;

    public final int getLeft() {
        return levelOneWeight;
    }

    public final int getRight() {
        return levelTwoWeight;
    }

    public final int getTop() {
        return levelThreeWeight;
    }

    @Override
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public final Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which catches every failure, so the declared exception is never
        // raised here.
        return this.copy();
    }

    public final int getBottom() {
        return levelFourWeight;
    }

    @SuppressWarnings({"CloneDoesntCallSuperClone", "JavaDoc"})
    public final DriveWeights copy() {
        // Any failure while copying falls back to a new instance with all four levels at their
        // default of 100.
        try {
            DriveWeights weights = new DriveWeights();
            weights.levelOneWeight = this.levelOneWeight;
            weights.levelTwoWeight = this.levelTwoWeight;
            weights.levelThreeWeight = this.levelThreeWeight;
            weights.levelFourWeight = this.levelFourWeight;
            return weights;
        } catch (Throwable tr) {
            return new DriveWeights();
        }
    }

    @Override
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public final boolean equals(final Object o) {
        // Null and other types are rejected before the four levels are compared in order, and the
        // first difference returns false.
        if (o == null) {
            return false;
        } else if (!(o instanceof DriveWeights)) {
            return false;
        } else {
            DriveWeights weights = (DriveWeights)o;
            if (this.levelOneWeight != weights.levelOneWeight) {
                return false;
            } else if (this.levelTwoWeight != weights.levelTwoWeight) {
                return false;
            } else if (this.levelThreeWeight != weights.levelThreeWeight) {
                return false;
            } else {
                return this.levelFourWeight == weights.levelFourWeight;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Built from the same four fields that equals compares, so equal instances always hash
        // alike.
        return java.util.Objects.hash(levelOneWeight, levelTwoWeight, levelThreeWeight, levelFourWeight);
    }

    /**
     * An instance obtained from DriveOptions.getMargin is the live one held by those options, so
     * setting a level on it changes those options too.
     */
    public final void setLevelOneWeight(int levelOneWeight) {
        this.levelOneWeight = levelOneWeight;
    }

    public final void setLevelTwoWeight(int levelTwoWeight) {
        this.levelTwoWeight = levelTwoWeight;
    }

    public final void setLevelThreeWeight(int levelThreeWeight) {
        this.levelThreeWeight = levelThreeWeight;
    }

    public final void setLevelFourWeight(int levelFourWeight) {
        this.levelFourWeight = levelFourWeight;
    }
}
