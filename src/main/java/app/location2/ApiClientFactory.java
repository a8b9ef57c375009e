package app.location2;

import com.birbit.android.jobqueue.JobManager;
import app.preferences.AppPreferences;

/**
 * Each call to getJobManager() returns AppPreferences.getJobManager(); this class keeps no instance.
 */
public class ApiClientFactory extends com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService {
    @Override
    public JobManager getJobManager() {
        return AppPreferences.getJobManager();
    }
}
