/*
 * Holds a social key string and its numeric owner id through bean-style accessors, and toString
 * prints both in brackets.
 */
package net.calmera.bookend.data;

public class CreateSocialKeyResponse
{
	

    private String social_key;
    /**
     * Defaults to 0 until setOwner_id is called.
     */
    private int owner_id;

    
    /**
     *  デバッグ時の文字列化
     */
    @Override
    public String toString()
    {
        return "[social_key=" + social_key + ", " +
                "owner_id=" + owner_id + "]";
    }

    public String getSocial_key()
    {
        return social_key;
    }

    public void setSocial_key(String social_key)
    {
        this.social_key = social_key;
    }

    public int getOwner_id()
    {
        return owner_id;
    }

    public void setOwner_id(int owner_id)
    {
        this.owner_id = owner_id;
    }

}
