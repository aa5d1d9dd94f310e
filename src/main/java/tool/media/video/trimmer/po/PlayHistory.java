/*
 * Empty class that ORMLite's annotation maps onto the history table.
 */
package tool.media.video.trimmer.po;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "history")
public class PlayHistory {
}
