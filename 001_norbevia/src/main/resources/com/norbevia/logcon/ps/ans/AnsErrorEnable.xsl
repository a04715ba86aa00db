<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets ErrorLogging to 1 in the access manager properties -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="structure[property='ErrorLogging']/value">
    <value>1</value>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(.//structure[property='ErrorLogging'])">
        <structure><property>ErrorLogging</property><value>1</value></structure>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
