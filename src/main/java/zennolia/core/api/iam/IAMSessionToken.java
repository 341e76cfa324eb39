/*
 * Immutable value pairing a session token with its expiry time, both set once by the constructor.
 * equals compares the two values, and toString prints them.
 */
package zennolia.core.api.iam;

public class IAMSessionToken
{
    private final String m_sessionToken;
    private final long m_sessionTokenExpiryTime;

    public IAMSessionToken(String sessionToken, long sessionTokenExpiryTime)
    {
        m_sessionToken = sessionToken;
        m_sessionTokenExpiryTime = sessionTokenExpiryTime;
    }

    public String getSessionToken()
    {
        return m_sessionToken;
    }

    public long getSessionTokenExpiryTime()
    {
        return m_sessionTokenExpiryTime;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof IAMSessionToken))
            return false;

        IAMSessionToken other = (IAMSessionToken) obj;
        // A null argument already returned false above; this object's token must be non-null,
        // since its equals method is called.
        return m_sessionToken.equals(other.getSessionToken()) && m_sessionTokenExpiryTime == other.getSessionTokenExpiryTime();
    }

    @Override
    public String toString()
    {
        return String.format("SessionToken: %s. ExpiryTime: %d", m_sessionToken, m_sessionTokenExpiryTime);
    }
}
