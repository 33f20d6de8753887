package SSS.BTM;

/**
 * What the player is doing with community levels.
 */
public enum GameMode
{
	GameMode_LocalLevelEditor,
	GameMode_OnlineContent
}
