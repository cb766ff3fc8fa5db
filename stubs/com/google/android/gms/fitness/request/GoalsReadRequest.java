// Stand-in for Google Fit's GoalsReadRequest: the goals to read; the Fit stand-in has no goals, so it keeps nothing.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

public class GoalsReadRequest {

    public static class Builder {
        public Builder addDataType(DataType type) {
            return this;
        }

        public GoalsReadRequest build() {
            return new GoalsReadRequest();
        }
    }
}
