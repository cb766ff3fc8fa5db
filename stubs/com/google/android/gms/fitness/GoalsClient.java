// Stand-in for Google Fit's GoalsClient: no Fit service here, so no goals are set.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GoalsClient {

    GoalsClient() {
    }

    public Task<List<Goal>> readCurrentGoals(GoalsReadRequest request) {
        return Tasks.forResult(new ArrayList<>());
    }
}
