package app.redpacket;

/**
 * Posted when a voice message of the comment list starts playing.
 */
public class VoicePlayEvent {
}
