package entity;

/**
 * The single row of download_coordinator_info; the defaults match the columns'.
 */
public class CoordinatorInfo {
    public int id = 1;
    public int status = 1;
    /** Column clean_downloading_file. */
    public boolean flag = true;
    public long downloadTotalLength = 0;
    public long downloadedTotalLength = 0;

    @Override
    public String toString() {
        return "CoordinatorInfo{id=" + id + ", status=" + status + ", flag=" + flag
                + ", downloadTotalLength=" + downloadTotalLength
                + ", downloadedTotalLength=" + downloadedTotalLength + "}";
    }
}
