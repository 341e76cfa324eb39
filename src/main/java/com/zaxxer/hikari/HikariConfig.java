package com.zaxxer.hikari;

import com.zaxxer.hikari.proxy.JavassistProxyFactory;
import com.zaxxer.hikari.util.PropertyBeanSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The configuration object for the {@link com.zaxxer.hikari.HikariDataSource} class.
 * <p>
 * See the {@link com.zaxxer.hikari.HikariConfig} class for a complete set of configuration options.
 */
public class HikariConfig extends AbstractHikariConfig
{
    static {
        // Runs once when the class loads, before any config instance exists.
        JavassistProxyFactory.initialize();
    }

    /**
     * The default empty constructor for Bean population from properties.
     */
    public HikariConfig()
    {
        super();
    }

    /**
     * Construct an {@link com.zaxxer.hikari.HikariConfig} from the specified properties object.
     *
     * @param properties the name of the property set to reference
     */
    public HikariConfig(Properties properties)
    {
        super(properties);
    }

    /**
     * Construct a {@link com.zaxxer.hikari.HikariConfig} from the specified properties file.
     *
     * @param propertyFileName the name of the property file
     */
    public HikariConfig(String propertyFileName)
    {
        super(propertyFileName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadProperties(String propertyFileName)
    {
        File propFile = new File(propertyFileName);
        // A real file on disk wins; otherwise the name is looked up as a classpath resource
        // relative to this class.
        try (InputStream is = (propFile.isFile() ? new FileInputStream(propFile) : this.getClass().getResourceAsStream(propertyFileName)))
        {
            if (is == null) {
                // Reached when neither a file nor a resource exists under that name.
                throw new IllegalArgumentException("Property file " + propertyFileName + " was not found.");
            }

            Properties props = new Properties();
            props.load(is);

            // Every loaded property is applied to this object through its bean setters.
            PropertyBeanSetter.setTargetFromProperties(this, props);
        }
        catch (IOException io) {
            // Read failures are rethrown unchecked, so constructors taking a file name declare no
            // checked exception.
            throw new RuntimeException("Error loading properties file", io);
        }
    }
}
