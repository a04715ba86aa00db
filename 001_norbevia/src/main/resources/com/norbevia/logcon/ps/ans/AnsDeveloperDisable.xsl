<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets DeveloperLogging to 0 in the access manager properties -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="structure[property='DeveloperLogging']/value">
    <value>0</value>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(.//structure[property='DeveloperLogging'])">
        <structure><property>DeveloperLogging</property><value>0</value></structure>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
