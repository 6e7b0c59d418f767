/*
 * Stand-in for the host platform's entry-grid bind event; its source is the grid.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.form.control.EntryGrid;

public class EntryGridBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public EntryGridBindDataEvent(EntryGrid source) {
        super(source);
    }
}
