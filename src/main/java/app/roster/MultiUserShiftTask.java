/*
 * Gives every user except user 1 their own copy of the shift definitions while a loading dialog
 * shows. doInBackground reads all shifts and users and inserts one copy of each shift for every
 * user who has none. It passes the old and new ids to reassignShift and resets that user's "last"
 * shift-cycle value. It then marks the run in the "multiusershift" setting of user 1.
 * onPostExecute closes the dialog and has the activity select userId and redraw.
 */
package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;

import java.util.List;

public class MultiUserShiftTask extends AsyncTask<Void, String, String> {

    private Context context;
    private MainActivity activity;
    private Dialog dialog = null;
    private int userId = 0;


    /**
     * Shows the dialog at once, so it is built on the UI thread. forceToUser is the user selected
     * when the task ends.
     */
    public MultiUserShiftTask(Context context, MainActivity activity, int forceToUser){

        this.context = context;
        this.activity = activity;
        this.userId = forceToUser;

        dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.load);
        dialog.setTitle(this.context.getResources().getText(R.string.load_title));
        ((TextView) dialog.findViewById(R.id.load_info)).setText(this.context.getResources().getString(R.string.backuprestore_optimize));
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {

        RosterDatabase dh = new RosterDatabase(context);

        int x = 0;

        List<CalendarSettings> calList = dh.getAllShifts();
        List<TeamEntry> of = dh.getUsers();

        for (int i = 0; i< of.size(); i++) {

            // User 1 is skipped; the shifts from getAllShifts are the source that is copied to the
            // others.
            if(of.get(i).getId() != 1) {

                List<ShiftData> dienstList = dh.getShiftsForUser(of.get(i).getId());

                // Only users without any shifts get copies, so running the task again does not
                // duplicate the shifts of users already handled.
                if (dienstList.isEmpty()) {
                    Log.d("Mein Dienstplan", "dienstList.isEmpty() = YES");

                    for (x = 0; x < calList.size(); x++) {
                        final long lastId = dh.insertShift(
                                calList.get(x).getTitle(),
                                calList.get(x).getColorRed(),
                                calList.get(x).getColorGreen(),
                                calList.get(x).getColorBlue(),
                                calList.get(x).getLastUpdate(),
                                calList.get(x).getHours(),
                                calList.get(x).getMinutes(),
                                calList.get(x).getStartTime(),
                                calList.get(x).getEndTime(),
                                calList.get(x).getNote(),
                                calList.get(x).getRemark(),
                                "999",
                                Integer.toString(of.get(i).getId()), //setzt User ID zu Schicht
                                calList.get(x).getLocation(),
                                calList.get(x).getPauseHours(),
                                calList.get(x).getPauseMinutes(),
                                Integer.toString(calList.get(x).getCategory()) );

                        // Each copy's new id comes straight from insertShift. reassignShift then
                        // gets the source shift id, that new id and the user, once for every
                        // copied shift.
                        dh.reassignShift(calList.get(x).getId(), lastId, of.get(i).getId());
                    }

                    dh.updateShiftCycle("last", "", of.get(i).getId());
                } // Lade standard Schichten nur für User ohne Schichten
            }
        }

        // Inserts the marker on the first run and overwrites it on later ones, so a second run
        // updates the existing row instead of adding another.
        if(dh.getSetting("multiusershift", 1) == null)
        {
            dh.insertSetting("multiusershift", "multiusershift_ok", 1);
        } else {
            dh.updateSetting("multiusershift", "multiusershift_ok", 1);
        }

        dh.close();

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        showFinished(result);
    }

    /**
     * A failing dismiss is ignored so the activity is still reset. The multi-user shift state goes
     * back to 0 before the user is selected and the view redrawn.
     */
    protected void showFinished(String unused) {

        try {
            dialog.dismiss();
        }
        catch (Exception e) {}


        activity.setMultiUserShiftState(0);
        activity.selectUser(userId);
        activity.refreshView();

        Log.i("Dienstplan", "multiusershift ende");

        Toast.makeText(context, "create multi user shift finish", Toast.LENGTH_LONG).show();

    }
}
