package com.pelnobex.campusm.object;

import android.os.Bundle;

/** Carries the actions that screens and web apps ask for. */
public class ActionBroker {

    /** One action: its type, its action code and its extras. */
    public static class ActionInstance {
        private int type;
        private int action;
        private Bundle extras = new Bundle();

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getAction() { return action; }
        public void setAction(int action) { this.action = action; }
        public Bundle getExtras() { return extras; }
        public void setExtras(Bundle extras) { this.extras = extras; }
    }
}
