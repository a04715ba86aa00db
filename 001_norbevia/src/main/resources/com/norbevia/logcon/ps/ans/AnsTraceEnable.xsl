<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets TraceLogging to 1 in the access manager properties -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="structure[property='TraceLogging']/value">
    <value>1</value>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(.//structure[property='TraceLogging'])">
        <structure><property>TraceLogging</property><value>1</value></structure>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
