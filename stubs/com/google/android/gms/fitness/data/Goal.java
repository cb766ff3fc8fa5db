// Stand-in for Google Fit's Goal: a metric goal (the Fit stand-in has none, as no Fit service is here).
package com.google.android.gms.fitness.data;

public class Goal {
    private final MetricObjective metricObjective;

    Goal(MetricObjective metricObjective) {
        this.metricObjective = metricObjective;
    }

    public MetricObjective getMetricObjective() {
        return metricObjective;
    }

    public static class MetricObjective {
        private final double value;

        MetricObjective(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
