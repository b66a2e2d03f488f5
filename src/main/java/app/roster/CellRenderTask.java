/*
 * Styles one roster cell view for a shift: its size, text size, name, colour, optional time span,
 * and a text colour chosen by the brightness of the shift colour. The background work is empty, so
 * running the task only defers the styling to onPostExecute on the UI thread, where touching the
 * view is allowed.
 */
package app.roster;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import de.mivarix.MeinDienstplan.R;

import ui.shift.ShiftTimeView;

public class CellRenderTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ShiftTimeView cellView;
        private ShiftData shift;
        private int width;
        private int height;
        private int margin;
        private boolean showTime;
        private boolean filled;

        public CellRenderTask(Context context, ShiftTimeView cellView, ShiftData shift, int cellWidth, int cellHeight, int margin, boolean showTime, boolean filled){
            this.context = context;
            this.cellView = cellView;
            this.shift = shift;
            this.width = cellWidth;
            this.height = cellHeight;
            this.margin = margin;
            this.showTime = showTime;
            this.filled = filled;
        }

        /**
         * Nothing is done off the UI thread, and the returned string is ignored.
         */
        protected String doInBackground(Void... Unused) {

            return "";
        }

        protected void onPostExecute(String result) {

            cellView.setWidth(width);
            cellView.setHeight(height);
            // Integer division comes first, then the double divide. Width 100 gives 200 / 8 = 25
            // and 25 / 2.5 = 10. Width 90 gives 22 and 8.8, which is cast down to 8.
            cellView.setTextSize((int) (((width * 2) / 8) / 2.5));
            cellView.setTextColor(context.getResources().getColor(R.color.color_text));
            cellView.setVisibility(View.VISIBLE);

            // A missing shift and an unfilled cell look the same: a blank label on the color_sw
            // background.
            if (shift != null) {
                if (filled) {
                    cellView.setText(shift.getName());
                    // The shift color must be accepted by Color.parseColor. isLightColor further
                    // needs the "#RRGGBB" form.
                    cellView.setMainColor(Color.parseColor(shift.getColor()));

                    if (showTime) {
                        cellView.setTimeText(shift.getStartTimeDisplay() + " - " + shift.getEndTimeDisplay());
                        cellView.setShowTimeText(true);
                    }

                    boolean isLight = isLightColor(shift.getColor());

                    // Light shift colours get color_text and dark ones get color_text_grau.
                    if (isLight) {
                        cellView.setTextColor(context.getResources().getColor(R.color.color_text));
                    } else {
                        cellView.setTextColor(context.getResources().getColor(R.color.color_text_grau));
                    }

                } else {
                    cellView.setText(" ");
                    cellView.setTextColor(context.getResources().getColor(R.color.color_text));
                    cellView.setMainColor(context.getResources().getColor(R.color.color_sw));
                }
            } else {
                cellView.setText(" ");
                cellView.setTextColor(context.getResources().getColor(R.color.color_text));
                cellView.setMainColor(context.getResources().getColor(R.color.color_sw));
            }
        }

        // false, wenn keine Farbkomponente über dem Schwellwert liegt
        private boolean isLightColor(String color) {

                boolean result = true;

                String str1 = color.substring(1,3);
                String str2 = color.substring(3,5);
                String str3 = color.substring(5,7);

                int r = Integer.valueOf(str1,16);
                int g = Integer.valueOf(str2,16);
                int b = Integer.valueOf(str3,16);

                int threshold = 50;

                if(r <= threshold && g <= threshold && b <= threshold)
                {
                    result = false;
                }

            return result;
        }

}
