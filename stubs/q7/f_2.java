// Stand-in for the VK SDK (a sign-in service), under the names this project calls: the scopes.
package q7;

public enum f_2 { NOTIFY, FRIENDS, PHOTOS, AUDIO, VIDEO, STORIES, PAGES, STATUS, NOTES, WALL, ADS, OFFLINE, DOCS, GROUPS, STATS, EMAIL, MARKET }
