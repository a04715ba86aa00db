<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets WriteDatasetsToFile to 1 in the report service properties -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="structure[property='WriteDatasetsToFile']/value">
    <value>1</value>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(.//structure[property='WriteDatasetsToFile'])">
        <structure><property>WriteDatasetsToFile</property><value>1</value></structure>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
