<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets WriteSpecsToFiles to 0 in the query service properties -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="structure[property='WriteSpecsToFiles']/value">
    <value>0</value>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(.//structure[property='WriteSpecsToFiles'])">
        <structure><property>WriteSpecsToFiles</property><value>0</value></structure>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
