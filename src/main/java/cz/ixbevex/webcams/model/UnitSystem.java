/*
 * Holds one immutable pairing of a measurement-unit choice and the state of detecting it, both as
 * plain ints checked only at source level by the State and Type annotations.
 */
package cz.ixbevex.webcams.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UnitSystem {

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int NOT_STARTED = 0;
        int LOADING = 1;
        int DETECTED = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        /**
         * NOT_DETECTED is the only negative value; AUTO is 0 and the explicit unit choices follow
         * from 1 to 3.
         */
        int NOT_DETECTED = -1;
        int AUTO = 0;
        int METRIC_MS = 1;
        int METRIC_KMH = 2;
        int IMPERIAL_MPH = 3;
    }

    private final @State int state;
    private final @Type int type;

    public UnitSystem(@Type int type, @State int state) {
        this.type = type;
        this.state = state;
    }

    @State
    public int getState() {
        return state;
    }

    @Type
    public int getType() {
        return type;
    }
}
