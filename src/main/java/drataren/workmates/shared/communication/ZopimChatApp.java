/*
 * Static initialize, start and stop entry points for a chat session; each body is empty, so calls
 * have no effect.
 */
package drataren.workmates.shared.communication;

public class ZopimChatApp
{
    public static void initialize(String key)
    {
    }

    public static void start(String name, String email, String phoneNumber)
    {
    }

    public static void stop()
    {
    }
}
