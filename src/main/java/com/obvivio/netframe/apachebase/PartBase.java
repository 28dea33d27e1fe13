package com.obvivio.netframe.apachebase;

/**
 * 表示一个多部分请求实体的一部分。
 */
public abstract class PartBase extends EntityPart
{
	// 名字
    private String name;
    // Content Type
    private String contentType;
    // charset
    private String charset;
    // Transfer-Encoding
    private String transferEncoding;

    /**
     * 创建一个请求部分
     * 
     * @param name
     *            字段名称
     * @param contentType
     *            字段类型
     * @param charset
     *            字符集
     * @param transferEncoding
     *            编码类型
     */
    public PartBase(String name, String contentType, String charset, String transferEncoding)
    {
        // Only the name is required. Content type, charset and transfer encoding may be null, and
        // their getters then return null.
        if (name == null)
        {
            throw new IllegalArgumentException("Name must not be null");
        }
        this.name = name;
        this.contentType = contentType;
        this.charset = charset;
        this.transferEncoding = transferEncoding;
    }

    /**
     * 返回表单名称
     */
    @Override
    public String getName()
    {
        return this.name;
    }

    /**
     * 返回表单数据类型
     */
    @Override
    public String getContentType()
    {
        return this.contentType;
    }

    /**
     * 返回字符集
     * 
     * @return 字符集
     */
    @Override
    public String getCharset()
    {
        return this.charset;
    }

    /**
     * 返回编码类型
     * 
     * @return 编码类型
     */
    @Override
    public String getTransferEncoding()
    {
        return this.transferEncoding;
    }
}
